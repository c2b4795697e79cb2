package menuitems

typealias CompatMenuItem = androidx.core.internal.view.SupportMenuItem
