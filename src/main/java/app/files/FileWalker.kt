package app.files

import java.io.File
import java.util.ArrayDeque

/**
 * Lazily walks a file tree; with the default BOTTOM_UP order a directory's contents come before
 * the directory.
 */
class FileWalker (private val root: File, private val direction: Direction = Direction.BOTTOM_UP, private val maxDepth: Int = Int.MAX_VALUE) : Sequence<File> {
    override fun iterator(): Iterator<File> = WalkIterator()

    private abstract class Node(val root: File) {
        abstract fun next(): File?
    }

    private abstract class DirectoryNode(rootDir: File) : Node(rootDir)

    inner class WalkIterator : AbstractIterator<File>() {
        private val stack = ArrayDeque<Node>()

        init {
            when {
                // A root that does not exist yields an empty sequence.
                root.isDirectory -> stack.push(directoryState(root))
                root.isFile -> stack.push(FileNode(root))
                else -> done()
            }
        }

        private fun directoryState(rootDir: File): DirectoryNode {
            return when (direction) {
                Direction.TOP_DOWN -> TopDownDirNode(rootDir)
                Direction.BOTTOM_UP -> BottomUpDirNode(rootDir)
            }
        }

        override fun computeNext() {
            // The top of the stack is always the directory being listed deepest.
            var top = stack.peekFirst()
            while (top != null) {
                val file = top.next()
                if (file == null){
                    stack.removeFirst()
                }else if(file == top.root || !file.isDirectory || stack.size >= maxDepth){
                    setNext(file)
                    return
                }else{
                    // The child directory is pushed rather than emitted; its own node returns it,
                    // before or after its contents depending on direction.
                    stack.push(directoryState(file))
                }

                top = stack.peekFirst()
            }
            // The stack is empty, so the walk has ended.
            done()
        }

        private inner class BottomUpDirNode(rootDir: File) : DirectoryNode(rootDir) {
            private var rootVisited: Boolean = false
            private var children: Array<File>? = null
            private var childIndex = 0
            private var childrenMissing = false

            /**
             * Children come first and the directory itself last, so its contents are handled
             * before the directory is.
             */
            override fun next(): File? {
                if (!childrenMissing && children == null) {
                    // listFiles returns null on an I/O error or when the path is not a directory;
                    // the flag stops it from being retried.
                    children = root.listFiles()
                    if (children == null) {
                        childrenMissing = true
                    }
                }
                children?.let {
                    if (childIndex < it.size) {
                        return it[childIndex++]
                    }
                }
                if (!rootVisited) {
                    rootVisited = true
                    return root
                }
                return null
            }
        }

        private inner class TopDownDirNode(rootDir: File) : DirectoryNode(rootDir) {
            private var rootVisited = false
            private var children: Array<File>? = null
            private var childIndex = 0

            /**
             * The directory itself is returned before any child is listed.
             */
            override fun next(): File? {
                if (!rootVisited) {
                    rootVisited = true
                    return root
                }
                // Once every child has been returned, this node is finished.
                if (children?.let { childIndex >= it.size } == true) return null
                if (children == null) {
                    children = root.listFiles()
                    val c = children
                    // A directory that cannot be listed or is empty yields only itself.
                    if (c == null || c.isEmpty()) {
                        return null
                    }
                }
                return children!![childIndex++]
            }
        }

        private inner class FileNode(rootFile: File) : Node(rootFile) {
            private var visited = false

            /**
             * Yields its single file once, then null.
             */
            override fun next(): File? {
                if (visited) {
                    return null
                }
                visited = true
                return root
            }
        }
    }

}
