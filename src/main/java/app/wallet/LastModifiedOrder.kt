package app.wallet

import java.io.File

object LastModifiedOrder : Function2<File, File, Int> {
    /**
     * Sorts oldest first. Files that do not exist report 0 and so come first.
     */
    override fun invoke(f1: File, f2: File) = f1.lastModified().compareTo(f2.lastModified())
}
