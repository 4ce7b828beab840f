/*
 * Selects wallet and backup files by name, both derived from the application's `prefix`. Mode 0
 * matches wallet files, and any other mode matches backup files. The directory argument is
 * ignored, so matching depends only on the name and the current prefix.
 */
package app.wallet

import app.brilenor.embitwallet.MyApplication
import java.io.File
import java.io.FilenameFilter

internal class BackupFileFilter(private val mode: Int) : FilenameFilter {
    override fun accept(file: File?, name: String): Boolean {
        when (mode) {
            0 -> {
                run {
                    // substring(0,4) throws StringIndexOutOfBoundsException if the prefix is
                    // shorter than four characters.
                    val shortPrefix = (MyApplication.appContext as MyApplication).prefix.substring(0,4)

                    if (name.startsWith(shortPrefix)) {
                        // Part of the prefix after its first '-'
                        val prefixNameSegment = (MyApplication.appContext as MyApplication).prefix
                            .substring((MyApplication.appContext as MyApplication).prefix.indexOf('-') + 1,
                                (MyApplication.appContext as MyApplication).prefix.length)

                        // Example: with prefix "abcd-main", the name "abcd-x-main.wallet" is
                        // accepted because it starts with "abcd" and ends with "main.wallet". If
                        // the prefix has no '-', indexOf returns -1 and the whole prefix is used
                        // as the segment.
                        if (name.endsWith("$prefixNameSegment.wallet")) {
                            return true
                        }
                    }
                    return false
                }
            }
            else -> {
                run {
                    var matchedAppFilename = false
                    var matchedWalletFilename = false
                    // A name with no dot can never match, so both checks are skipped.
                    val hasDot = name.indexOf('.') > -1

                    if (hasDot) {
                        val shortName = name.substring(0, name.indexOf('.'))
                        if (shortName == (MyApplication.appContext as MyApplication).prefix) {
                            matchedAppFilename = true
                        }
                    }
                    if (hasDot) {
                        val shortName = name.substring(0, name.lastIndexOf('.'))
                        if (shortName.endsWith(".backup")) {
                            matchedWalletFilename = true
                        }
                    }
                    // Both tests must pass. With prefix "p", "p.backup.zip" is accepted, because
                    // the text before the first dot is "p" and the text before the last dot,
                    // "p.backup", ends in ".backup". Plain "p.backup" is rejected, because the
                    // text before its last dot is just "p".
                    return matchedAppFilename and matchedWalletFilename

                }
            }
        }
    }
}
