// Stand-in for the DCloud UTS runtime's JsonNotNull annotation (not served by any registry).
package io.dcloud.uts

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class JsonNotNull
