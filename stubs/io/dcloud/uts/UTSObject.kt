// Stand-in for the DCloud UTS runtime's UTSObject (not served by any registry): base of objects handed to the page.
package io.dcloud.uts

open class UTSObject
