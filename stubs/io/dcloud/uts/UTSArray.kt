// Stand-in for the DCloud UTS runtime's UTSArray (not served by any registry): a JS array on the native side.
package io.dcloud.uts

class UTSArray<E> : ArrayList<E>() {
    companion object {
        @JvmStatic
        fun <T> fromNative(list: List<T>): UTSArray<T> {
            val array = UTSArray<T>()
            array.addAll(list)
            return array
        }
    }
}
