/*
 * Seeds SharedPreferences from an XML resource with a pull parser. Each key text is paired with
 * the value text that follows it, and all writes go out in one editor.
 */
package defaults

import android.content.Context
import org.xmlpull.v1.XmlPullParser

object DefaultsLoader {
    /**
     * Stores the <entry><key/><value/></entry> pairs of the defaults XML in the preferences kept for
     * the auth token; a value already stored stays.
     */
    fun load(context: Context, authToken: String, xmlRes: Int) {
        val preferences = context.getSharedPreferences("torromex_$authToken", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        // use closes the XML parser even when parsing throws.
        context.resources.getXml(xmlRes).use { parser ->
            var key: String? = null
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.name == "key") {
                    // A key waits for the next value; a second key before any value replaces the
                    // first, and trimming keeps surrounding whitespace out of the key.
                    key = parser.nextText().trim()
                } else if (eventType == XmlPullParser.START_TAG && parser.name == "value") {
                    // The value is not trimmed, so any whitespace in it is stored as written.
                    val value = parser.nextText()
                    if (key != null && !preferences.contains(key)) editor.putString(key, value)
                    // Reset, so that a value with no key of its own before it is skipped.
                    key = null
                }
                eventType = parser.next()
            }
        }
        // apply writes to disk asynchronously, but reads of the same preferences in this process
        // see the new values at once.
        editor.apply()
    }
}
