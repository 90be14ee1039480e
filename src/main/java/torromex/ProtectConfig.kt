/*
 * Parses an XML resource of per-feature protection settings and an auth token into a map shared by
 * every instance. At class load, the companion registers each known feature name with a default.
 * The constructor then walks the XML as a pull parser, building one IndividualConfig between a
 * feature's start and end tags. When the end tag arrives, that record replaces the feature's
 * default entry. Quoted values are unquoted, the token may point at a string resource, and an
 * optional defaults resource is loaded last using the token.
 */
package torromex

import android.content.Context
import defaults.DefaultsLoader
import org.xmlpull.v1.XmlPullParser

class ProtectConfig(
    private val context: Context,
    configFile: Int,
    defaultsConfigXML: Int
) {
    companion object {
        /**
         * This map lives in the companion, so every ProtectConfig reads and overwrites the same
         * entries. Its key set also decides which XML tags count as features.
         */
        private val individualConfigMap = HashMap<String, IndividualConfig>()

        /**
         * Returns the name unchanged, so each constant below equals its tag name and is sure to
         * have an entry before any XML is read.
         */
        private fun registerFeature(configName: String, enabled: Boolean = false): String {
            val individualConfig = IndividualConfig(
                configName, enabled
            )
            individualConfigMap[individualConfig.configName] = individualConfig
            return configName
        }

        val pasteboard = registerFeature("Pasteboard")
        val camera = registerFeature("Camera")
        val dataAtRestCheck = registerFeature("DataAtRestCheck")
        val debuggerDetection = registerFeature("DebuggerDetection")
        val deviceIdentifiers = registerFeature("DeviceIdentifiers")
        val deviceLocation = registerFeature("DeviceLocation")
        val exifLocation = registerFeature("ExifLocation")
        val rootDetection = registerFeature("RootDetection")
        val tapJackingProtection = registerFeature("TapJackingProtection")
        val screenCastingProtection = registerFeature("ScreenCastingProtection")
        val verifyApps = registerFeature("VerifyApps")
        val photoAccess = registerFeature("PhotoAccess")
        val videoAccess = registerFeature("VideoAccess")
        val downloadAccess = registerFeature("DownloadAccess")
        val calendarAccess = registerFeature("CalendarAccess")
        val contacts = registerFeature("Contacts")
        val webviews = registerFeature("Webviews")
        val tlsProviderSecurity = registerFeature("TLSProviderSecurity")
        val tamperDetection = registerFeature("TamperDetection")
        val cheatingDetection = registerFeature("CheatingDetection")
        val healthAccess = registerFeature("HealthAccess")
        val microphoneAccess = registerFeature("MicrophoneAccess")
        val coverageMetrics = registerFeature("CoverageMetrics", true)
        val activityCoverageMetrics = registerFeature("ActivityCoverageMetrics", true)
        val emulatorProtection = registerFeature("EmulatorProtection")

    }

    var authToken: String = ""

    val individualConfigs: HashMap<String, IndividualConfig>
        get() = individualConfigMap

    init {
        // Get XML reader using the context and resourceId
        val parser = context.resources.getXml(configFile)

        var eventType = parser.eventType

        var individualConfig: IndividualConfig? = null

        // Names of the registered features
        val registeredFeatureNames = individualConfigs.keys

        // Read through xml
        try {
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {


                    when {
                        parser.name == "AUTH_TOKEN" -> {
                            authToken =
                                resolveResourceString(stripQuotes(parser.nextText()))
                        }

                        registeredFeatureNames.contains(parser.name) -> {
                            // Starts a fresh record with isEnabled false and no exceptions. A
                            // feature tag without an Enabled child therefore ends up disabled even
                            // if its registered default was true, as with CoverageMetrics.
                            individualConfig = IndividualConfig(configName = parser.name)
                        }

                        // nextText moves the parser to this element's end tag. After quotes are
                        // removed, only "true" in any letter case gives true, so "yes" or "1" give
                        // false.
                        parser.name == "Enabled" -> {
                            individualConfig?.let {
                                it.isEnabled = stripQuotes(parser.nextText()).toBoolean()
                            }
                        }

                        // Each occurrence appends one entry, so repeated tags collect several
                        // exceptions in document order.
                        parser.name == "Exception" || parser.name == "Exceptions" -> {
                            individualConfig?.let {
                                it.exceptionList.add(stripQuotes(parser.nextText()))
                            }
                        }

                        else -> {

                        }
                    }
                }

                if (eventType == XmlPullParser.END_TAG) {
                    when {
                        registeredFeatureNames.contains(parser.name) -> {
                            individualConfig?.let {
                                if (it.configName.isNotBlank()) {
                                    // Replaces the registered default, then clears the record. Any
                                    // Enabled or Exception tags that follow outside a feature are
                                    // dropped.
                                    individualConfigs[it.configName] = it
                                    individualConfig = null
                                }
                            }
                        }

                    }
                }
                eventType = parser.next()
            }
        } finally {
            // Closes the parser even when a read or resource lookup throws; the exception still
            // propagates to the caller.
            parser.close()
        }

        // This is where we want to handle default values of the xml.
        if (defaultsConfigXML != -1) {
            DefaultsLoader.load(context, authToken, defaultsConfigXML)
        }

    }

    private fun resolveResourceString(stringValue: String): String {
        return if (stringValue.contains("@string")) {
            val resourceName = stringValue.split("/")[1]
            val resourceID = context.resources.getIdentifier(
                resourceName,
                "string",
                context.packageName
            )
            context.getString(resourceID)
        } else {
            stringValue
        }
    }


    /**
     * Removes every double quote, not only those at the ends, so "a"b" becomes ab.
     */
    private fun stripQuotes(stringValue: String): String {
        return stringValue.replace("\"".toRegex(), "")
    }
}
