/*
 * Orders FileInfo entries by file name, ignoring letter case, by comparing the upper-cased names.
 */
package zhou.tools.fileselector.utils;

import java.util.Comparator;

import zhou.tools.fileselector.model.FileInfo;

public class AlphaBetaComparator implements Comparator<FileInfo> {
    @Override
    public int compare(FileInfo lhs, FileInfo rhs) {
        return lhs.fileName.toUpperCase().compareTo(rhs.fileName.toUpperCase());
    }
}
