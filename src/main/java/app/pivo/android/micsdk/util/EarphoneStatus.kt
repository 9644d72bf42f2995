/*
 * Earphone state; the tests read raw values 1 and 2 as the last two.
 */
package app.pivo.android.micsdk.util

enum class EarphoneStatus { NOT_PLUGGED, PLUGGED_WITH_MIC, PLUGGED_WITHOUT_MIC }
