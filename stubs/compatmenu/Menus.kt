package compatmenu

// AppCompat's menu wrappers under their renamed names.

typealias CompatMenu = androidx.core.internal.view.SupportMenu

typealias CompatMenuWrapper = androidx.appcompat.view.menu.MenuWrapperICS

typealias CompatMenuItemWrapper = androidx.appcompat.view.menu.MenuItemWrapperICS
