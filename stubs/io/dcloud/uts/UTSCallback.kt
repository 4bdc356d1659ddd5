// Stand-in for the DCloud UTS runtime's UTSCallback (not served by any registry): holds the page's
// function and calls it each time the module invokes it (a kept-alive callback).
package io.dcloud.uts

class UTSCallback(private val fn: (Array<out Any?>) -> Any?) {
    var fnJS: Any? = null

    operator fun invoke(vararg args: Any?): Any? = fn(args)
}
