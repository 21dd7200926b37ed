/*
 * Manages the media tree root/CamViewer/<uuid>/{images,videos,icons} plus root/CamViewer/temp, and
 * turns a folder of timestamp-named files into a display list. createRootDirectory must run first:
 * it sets the static __root_path, and until then the checked methods return false or 0.
 * SearchLocalFile pages through a folder newest first, adding a FileDate header for each new day
 * and FileItem rows holding two files each. The static __last_file and left carry the paging
 * position between calls, so every search in the process shares one position; MODE_FIRST resets it
 * and clears the list.
 */
package com.zenveza.qsee.qclass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileManager {
    /**
     * Mutable statics; newItem compares file_type against IMAGES and ICONS by reference.
     */
    public static String QSEE="CamViewer";
    public static String TEMP="temp";
    public static String IMAGES="images";
    public static String VIDEOS="videos";
    public static String ICONS="icons";

    public static String __root_path = null;
    private static boolean left = true;

    public static String __last_file=null;

    public static String getTEMPPath()
    {
        return __root_path + QSEE + "/" + TEMP + "/";
    }

    public static String getIMAGESPath(String uuid)
    {
        return __root_path + QSEE +"/"+ uuid + "/" +IMAGES;
    }

    public static String getVIDEOSPath(String uuid)
    {
        return __root_path + QSEE +"/" + uuid + "/" + VIDEOS;
    }

    public static String getICONSPath(String uuid)
    {
        return __root_path + QSEE +"/" + uuid + "/" + ICONS;
    }

    public static boolean createRootDirectory(String path)
    {
        if (path == null) return false;
        // Example: "/x/app" gives sub "app" and __root_path "/x/", so /x/app/CamViewer is made;
        // __root_path then becomes "/x/app/" and /x/app/CamViewer/temp follows. A path with no
        // slash returns false.
        int subPos = path.lastIndexOf("/");
        if (subPos < 0) return false;
        String sub = path.substring(subPos + 1);
        __root_path = path.substring(0, subPos + 1);
        if (!createDirectory(sub, QSEE)) return false;
        __root_path = path + "/";
        if (!createDirectory(QSEE, TEMP)) return false;

        return true;
    }

    public static boolean createDeviceDirectory(String uuid)
    {
        // The two-argument form builds root/path and the three-argument form root/uuid/path,
        // giving CamViewer/<uuid> and then its three subfolders; the first failure stops the rest.
        if (!createDirectory(QSEE, uuid)) return false;
        if (!createDirectory(uuid, QSEE, IMAGES)) return false;
        if (!createDirectory(uuid, QSEE, VIDEOS)) return false;
        if (!createDirectory(uuid, QSEE, ICONS)) return false;
        return true;
    }

    public static void DestroyDeviceDirectory(String uuid)
    {
        String deletePath = __root_path + QSEE +"/" + uuid + "/";
        DeleteDeviceDirectory(new File(deletePath));
    }

    /**
     * Depth-first: children go before their folder, since File.delete does not remove a non-empty
     * directory.
     */
    public static void DeleteDeviceDirectory(File file)
    {
        if (file.isFile())
        {
            file.delete();
        }
        else if (file.isDirectory())
        {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0)
            {
                file.delete();
                return ;
            }
            for (File f : childFile)
            {
                DeleteDeviceDirectory(f);
            }
            file.delete();
        }
    }

    public static boolean createDirectory(String root, String path)
    {
        boolean results = false;
        if (__root_path == null) return results;

        String newPath = __root_path + root + "/" + path;
        File file = new File(newPath);
        if (file.exists()) results = true;
        else {
            if (file.mkdirs()) results = true;
        }
        return results;
    }

    public static boolean createDirectory(String uuid, String root, String path)
    {
        boolean results = false;
        if (__root_path == null) return results;

        String newPath = __root_path + root + "/" + uuid +"/" +path;
        File file = new File(newPath);
        if (file.exists()) results = true;
        else {
            if (file.mkdirs()) results = true;
        }
        return results;
    }

    public static int searchFileCounts(String uuid, String path)
    {
        int results = 0;
        if (__root_path == null) return results;

        String newPath = __root_path + QSEE + "/" + uuid + "/" + path;
        File file = new File(newPath);
        Log.i("snapshot", "search path:" + newPath);
        if (file.exists())
        {
            results = getFileCount(file);
        }

        return results;
    }

    /**
     * Counts files only, descending into subfolders; path must be an existing directory, as
     * listFiles gives null otherwise.
     */
    public static int getFileCount(File path)
    {
        int results = 0;
        File[] files = path.listFiles();

        for (File file : files)
        {
            if (file.isDirectory()) results += getFileCount(file);
            else
            {
                results += 1;
                Log.i("snap",file.getName());
            }
        }

        return results;
    }
    
    public static void deleteFile(String uuid, String path, String name)
    {
        if (__root_path == null) return ;

        String newPath = __root_path + QSEE + "/" + uuid + "/" + path + "/" + name;
        File file = new File(newPath);
        if (file != null)
        {
            file.delete();
            Log.e("deletefile", "delete file:" + newPath);
        }
    }

    /**
     * Returns null when the file is missing (FileNotFoundException is caught as an IOException) or
     * cannot be decoded.
     */
    public static Bitmap getLocalBitmap(String uuid, String path, String name)
    {
        Bitmap bitmap = null;
        String newPath = null;
        try
        {
            newPath = __root_path + QSEE + "/" + uuid + "/" + path + "/" + name;
            Log.i("loadimage","path" + newPath);
            FileInputStream fis = new FileInputStream(newPath);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    // Sorts file names in descending order (newest first)
    public static final class ComparatorFile implements Comparator<String> {
        @Override
        public int compare(String first, String second) {
            int result = first.compareTo(second);
            if (result > 0)
                return -1;
            else if (result < 0)
                return 1;
            return 0;
        }
    }

    public static void getFilesInfoOfDir(File path, List nameList)
    {
        File[] files = path.listFiles();
        for (File file : files)
        {
            String name = file.getName();
            Calendar callandar = ShareMethod.parseString2Time(name);
            // Names that do not parse as a timestamp plus extension are deleted from disk, not
            // just skipped, so SearchLocalFile can treat every kept name as parseable.
            if (callandar == null)
            {
                file.delete();
                continue;
            }

            if (__last_file != null)
            {
                Log.i("search"," now:" + file.getName()+" last:" + __last_file);
                // These names sort in time order, so keeping only names below __last_file takes
                // files older than the last one listed, and a follow-up call continues where the
                // previous page ended.
                if (__last_file.compareTo(file.getName()) <= 0)
                {
                    Log.i("search","-----continue----");
                    continue;
                }
                Log.i("search","-----add----");
            }
            nameList.add(file.getName());
        }
    }

    private static FileDate newDate(int year, int month, int day)
    {
        FileDate fileDate = new FileDate();
        fileDate.year = year;
        fileDate.month = month;
        fileDate.day = day;
        return fileDate;
    }

    private static FileItem newItem(String path, String file_type, String name)
    {
        FileItem fileItem = new FileItem();
        fileItem.mode = CONSTANT.FILE_MODE.MODE_PLAY;
        // The == test matches only when file_type is the same String object as IMAGES or ICONS,
        // such as the constant or the literal it was set from; for any other value type keeps its
        // default 0.
        if (file_type == IMAGES) fileItem.type = CONSTANT.FILE_TYPE.TYPE_PHOTO; else if (file_type == ICONS) fileItem.type = CONSTANT.FILE_TYPE.TYPE_RECORD;
        String fullName = path + "/" + name;
        fileItem.leftBitmap = BitmapUtils.decodeSampledBitmapFromFd(fullName,200,200);
        fileItem.left_name = new String(name);

        return fileItem;
    }

    public static int SearchLocalFile(List list, String uuid, String path, int type) {
        if (__root_path == null) return 0;

        // Any other type continues from __last_file and left, appending to the same list.
        if (type == CONSTANT.SEARCH_MODE.MODE_FIRST)
        {
            __last_file = null;
            left = true;
            list.clear();
        }

        String  newPath = __root_path + QSEE + "/" + uuid + "/" + path;
        File file = new File(newPath);
        if (!file.exists())
        {
            return 0;
        }

        List<String> nameList = new ArrayList<String>();
        getFilesInfoOfDir(file, nameList);
        Collections.sort(nameList, new ComparatorFile());
        if (path.equals(IMAGES)){
            // Only for the images folder, ShareMethod keeps this sorted list, replacing the
            // previous one.
            ShareMethod.setImagesList(nameList);
        }
        int count = nameList.size();

        for (int n = 0; n < count; n++)
        {
            String name = nameList.get(n);
            // Not null here, since getFilesInfoOfDir deleted names that fail this parse.
            Calendar calandar = ShareMethod.parseString2Time(name);
            Log.i("myfile",nameList.get(n));

            // left false means the last FileItem still has a free right slot, so the list then
            // always ends with a FileItem, which the cast below relies on.
            if (__last_file == null)
            {
                // Calendar.MONTH counts from 0, hence the +1.
                list.add(newDate(calandar.get(Calendar.YEAR), calandar.get(Calendar.MONTH) + 1, calandar.get(Calendar.DAY_OF_MONTH)));
                list.add(newItem(newPath, path,name));
                left = false;
            } else
            {
                // The first ten characters are the yyyy_MM_dd part, so equal prefixes mean the
                // same day. Example, newest first: two files from day D, then one from an earlier
                // day E, give [FileDate D, FileItem(both D files), FileDate E, FileItem(E file)],
                // ending with left false.
                String currentFile = name.substring(0, 10);
                String lastFile = __last_file.substring(0, 10);
                Log.i("myfile","cur date:" + lastFile);
                if (currentFile.compareTo(lastFile) == 0)
                {
                    if (!left)
                    {
                        FileItem fileItem = (FileItem)list.get(list.size() - 1);
                        String fullName = newPath + "/" + name;
                        fileItem.right_name = new String(name);
                        fileItem.rightBitmap = BitmapUtils.decodeSampledBitmapFromFd(fullName, 200, 200);
                    } else
                        list.add(newItem(newPath, path, name));
                    left = !left;
                } else
                {
                    list.add(newDate(calandar.get(Calendar.YEAR), calandar.get(Calendar.MONTH) + 1, calandar.get(Calendar.DAY_OF_MONTH)));
                    list.add(newItem(newPath, path, name));
                    left = false;
                }
            }
            __last_file = new String(name);
        }
        Log.i("myfile","================:last file:"+__last_file);
        // Returns how many names this call added, not the list's size.
        return count;
    }

}
