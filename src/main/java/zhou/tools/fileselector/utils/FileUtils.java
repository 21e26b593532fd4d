/*
 * Builds the directory listing: getFileList reads one directory and returns folders followed by
 * files, each group sorted by name ignoring case. getFileType maps an extension to a FileType
 * code, and getParentPath supports moving up a level.
 */
package zhou.tools.fileselector.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import zhou.tools.fileselector.model.FileInfo;
import zhou.tools.fileselector.model.FileNameFilter;

public class FileUtils {

    /**
     * A single comparator is shared by every sort call; it keeps no state.
     */
    private static AlphaBetaComparator sComparator = new AlphaBetaComparator();

    public static ArrayList<FileInfo> getFileList(String path, String rootPath,
                                                  boolean onlyDirectory, boolean showHidden) {
        return getFileList(path, rootPath, onlyDirectory, showHidden, null);
    }

    /**
     * Returns null when path is missing or is not a directory. The filter applies only to files,
     * never to folders.
     */
    public static ArrayList<FileInfo> getFileList(String path, String rootPath,
                                                  boolean onlyDirectory, boolean showHidden, FileNameFilter filter) {

        ArrayList<FileInfo> dirlist = new ArrayList<>();
        ArrayList<FileInfo> filelist = new ArrayList<>();

        File directory = new File(path);
        if (!directory.exists() || !directory.isDirectory()) return null;
        // This is a plain string comparison, so "/sdcard/" and "/sdcard" count as different paths.
        if (!path.equals(rootPath)) {
            dirlist.add(FileInfo.getUptoFileInfo(path));    //添加上级目录
        }

        File[] files = directory.listFiles();
        // listFiles() returns null when the directory can't be read
        if (files == null) files = new File[0];
        // Hidden entries, folders included, are dropped unless showHidden is true.
        for (File file : files) {
            //是否显示隐藏文件
            if (file.isHidden() && !showHidden) continue;

            FileInfo fileInfo = new FileInfo();
            if (file.isDirectory()) {                       //是目录
                fileInfo.fileName = file.getName();
                fileInfo.filePath = file.getAbsolutePath();
                fileInfo.fileType = FileType.FOLDER;
                fileInfo.isSelected = false;
                dirlist.add(fileInfo);
            } else if (!onlyDirectory) {                    //不是目录
                // With onlyDirectory set, files are skipped entirely; otherwise the extension from
                // getFileExtName is passed to the filter.
                fileInfo.setFileName(file.getName());
                //文件名过滤
                if (filter == null || filter.filtFileName(fileInfo.getFileExtName())) {
                    fileInfo.filePath = file.getAbsolutePath();
                    fileInfo.isSelected = false;
                    filelist.add(fileInfo);
                }
            }
        }
        // The parent entry is in dirlist, so it is sorted by name among the folders rather than
        // kept first.
        Collections.sort(dirlist, sComparator);            //目录排序
        Collections.sort(filelist, sComparator);           //文件排序
        dirlist.addAll(filelist);                          //连接目录与文件
        return dirlist;
    }

    /**
     * Matching is exact and case-sensitive: "png" gives IMAGE, but "PNG" or null gives OTHER.
     */
    public static int getFileType(String fileExtName) {
        int fileType = FileType.OTHER;

        if (fileExtName == null) {
            return fileType;
        } else if (fileExtName.equals("jpg") || fileExtName.equals("png") || fileExtName.equals("bmp")) {
            fileType = FileType.IMAGE;
        } else if (fileExtName.equals("avi") || fileExtName.equals("mp4")
                || fileExtName.equals("mkv") || fileExtName.equals("flv")) {
            fileType = FileType.VIDEO;
        } else if (fileExtName.equals("txt")) {
            fileType = FileType.TEXT;
        } else if (fileExtName.equals("mp3")) {
            fileType = FileType.AUDIO;
        }

        return fileType;
    }

    public static String getParentPath(String path) {
        File file = new File(path);
        // Returns null for a path that does not exist; File.getParent also returns null at a
        // filesystem root.
        return file.exists() ? file.getParent() : null;
    }

}
