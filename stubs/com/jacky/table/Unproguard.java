// Stands in for com.jacky.table.Unproguard (jacky library, not served by any registry): marker for classes kept as they are.
package com.jacky.table;

public interface Unproguard {
}
