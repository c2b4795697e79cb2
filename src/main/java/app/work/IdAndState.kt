/*
 * Holds a mutable pair of an id string and a state value.
 */
package app.work

import androidx.work.e0_2

data class IdAndState(var id: String, var state: e0_2)
