/*
 * A minimal event model carrying only a name, used by the ElementWriter tests.
 */
package model

data class Event(val name: String)
