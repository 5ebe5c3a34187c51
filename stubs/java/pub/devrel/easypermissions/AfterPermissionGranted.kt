// Stand-in for EasyPermissions' AfterPermissionGranted (pub.devrel:easypermissions): marks the method re-run once all permissions of a request code are granted.
package pub.devrel.easypermissions

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class AfterPermissionGranted(val value: Int)
