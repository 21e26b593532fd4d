/*
 * Integer codes for the kinds of entries a listing can hold. They cover folders and files, media
 * categories, the parent-directory entry, any type and other. Every value is distinct.
 */
package zhou.tools.fileselector.utils;

public class FileType {

    public static final int FOLDER = 10;            //文件夹
    public static final int FILE = 20;              //文件

    /**
     * Values 1 to 5 are the codes FileUtils.getFileType returns, with OTHER as its default.
     */
    public static final int AUDIO = 1;              //音频文件
    public static final int VIDEO = 2;              //视频文件
    public static final int IMAGE = 3;              //图像文件
    public static final int TEXT = 4;               //文本文件

    public static final int UPTO = 30;              //返回上一级
    public static final int All = 100;              //任意类型
    public static final int OTHER = 5;              //其他类型

}
