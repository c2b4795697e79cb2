package sa

/** Stand-in for kotlinx.coroutines' channel type (renamed) that combine's collectors send to. */
typealias f_2 = kotlinx.coroutines.channels.SendChannel<Any?>
