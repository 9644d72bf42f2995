/*
 * Device-info model: byte three 0xB0 reads as PIVO_MIC, 0xA0 as OTHER.
 */
package app.pivo.android.micsdk.util

enum class Model { PIVO_MIC, OTHER }
