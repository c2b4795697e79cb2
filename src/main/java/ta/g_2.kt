package ta

typealias g_2<T> = kotlinx.coroutines.flow.Flow<T>
