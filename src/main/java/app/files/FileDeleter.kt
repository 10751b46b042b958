package app.files

import ads.Ads
import java.io.File

open class FileDeleter : Ads() {
    companion object{
        @JvmStatic
        fun deleteRecursively(file: File): Boolean {
            // keeps deleting the remaining files after a failure
            var result = true
            // Bottom-up order empties each directory before deleting it.
            for(currentFile in FileWalker(file).WalkIterator()){
                // A file that is already gone does not count as a failure.
                if(!currentFile.delete() && currentFile.exists()){
                    result = false
                }
            }
            return result
        }
    }
}
