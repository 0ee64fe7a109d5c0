// Stand-in for the permission-request library's result (the library behind vendor.permission.request): granted = every permission asked for is held.
package vendor.permission.request

class PermissionResult(val granted: Boolean)
