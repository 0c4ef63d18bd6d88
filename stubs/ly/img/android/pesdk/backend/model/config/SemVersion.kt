/*
 * Stand-in for the host editor's SemVersion: a major.minor.patch version.
 */
package ly.img.android.pesdk.backend.model.config

data class SemVersion(val major: Int, val minor: Int, val patch: Int)
