/*
 * Static helpers that move game data into the app's private files directory. They walk the bundled
 * asset tree, copy single assets out, unpack zip archives and write raw buffers to external
 * storage. initialize must run first: it stores the files directory path in filesDirPath and hands
 * the same path to native code. Every copy and extraction builds its target path by prefixing that
 * field. Each zip extraction adds the paths it writes to the shared extractedFiles set, which
 * persists across calls for the life of the process.
 */
package se.cyreno.labyrinth2.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileSystemUtil
{
    //native

    public static native void freeDumpBuffer();
    public static native void initDumpBufferForThisThread();
    
    private static native void setResourcePath(String path);

    //private

    private static String filesDirPath = null;
    private static boolean ready = true;
    /**
     * Sorted, duplicate-free set of absolute paths written by unzipEntries; nothing shown here
     * ever clears it.
     */
    private static TreeSet extractedFiles = new TreeSet();

    public static String getFilesDirPath()
    {
        return filesDirPath;
    }

    /**
     * Returns every asset file path under assetRoot, sorted by the TreeSet. Top-level entries
     * named images, webkit or sounds are skipped, but only at this first level. A listing failure
     * is printed, and whatever was collected so far is returned.
     */
    public static TreeSet listAssetFiles(Context context, String assetRoot)
    {
        AssetManager allAssets = context.getAssets();
        TreeSet assetList = new TreeSet();
        
        try 
        {
            String list[] = allAssets.list(assetRoot);

            for (int i=0; i<list.length; i++) 
            {
                if (!"images".equals(list[i]) && !"webkit".equals(list[i]) && !"sounds".equals(list[i]))
                    collectAssetFiles(allAssets, assetRoot, list[i], assetList);
            }
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        
        return assetList;
    }
    
    /**
     * Must be called before copyAssetToFiles or extractZipFile. Until then filesDirPath is null,
     * and string concatenation would make their paths start with "null/".
     */
    public static void initialize(Context context)
    {
        ready = true;
        filesDirPath = context.getFilesDir().getAbsolutePath();
        setResourcePath(filesDirPath);
    }

    /**
     * Recursive walk: a name containing a dot is treated as a file and recorded, and anything else
     * as a directory to list. With basePath "" and currPath "levels" holding "a.dat", this call
     * lists "levels" and the nested call records "levels/a.dat". Skipping the slash for an empty
     * base keeps root paths free of a leading slash.
     */
    private static void collectAssetFiles(AssetManager allAssets, String basePath, String currPath, TreeSet assetList)
    {
        if (!"".equals(basePath))
            basePath += "/";

        if (currPath.contains("."))
        {
            assetList.add(basePath + currPath);
        }
        else
        {
            try
            {
                String list[] = allAssets.list(basePath + currPath);

                for (int i=0; i<list.length; i++) 
                    collectAssetFiles(allAssets, basePath + currPath, list[i], assetList);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams the input into outputFile after creating its parent directories; copying stops when
     * read returns zero or less. The caller closes the input.
     */
    private static void writeStreamToFile(File outputFile, InputStream inputStream)
    {
        File dirPath = new File(outputFile.getParent());
        dirPath.mkdirs();

        //existing files are kept as they are
        if (outputFile.exists())
            return;

        try (OutputStream outputStream = new FileOutputStream(outputFile))
        {
            byte buffer[] = new byte[1024];
            int length;

            while((length = inputStream.read(buffer)) > 0)
                outputStream.write(buffer, 0, length);
        }
        catch(IOException e)
        {
            Log.w("FileSystemUtil", "Error writing " + outputFile, e);
        } 
    }

    /**
     * zipPath is relative to filesDirPath. With a null targetPath, the entries are unpacked into a
     * directory under the files directory that is named by the zip path itself.
     */
    public static void extractZipFile(String zipPath, String targetPath)
    {
        //use the zip as the target path if not specified
        if (targetPath == null)
            targetPath = zipPath;

        unzipEntries(filesDirPath + "/" + zipPath, targetPath);
    }

    public static TreeSet getExtractedFiles()
    {
        return extractedFiles;
    }

    public static void copyAssetToFiles(Context context, String assetPath)
    {
        AssetManager allAssets = context.getAssets();

        try (InputStream assetStream = allAssets.open(assetPath))
        {
            // Mirrors the asset's relative path under the files directory, so "levels/a.dat" lands
            // in files/levels/a.dat.
            File outputFile = new File(filesDirPath + "/" + assetPath);

            writeStreamToFile(outputFile, assetStream);
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Entries are written one by one. The first IOException ends the loop, so earlier entries stay
     * extracted and recorded while later ones are not; closing the zip closes the entry streams.
     */
    private static void unzipEntries(String zipPath, String targetPath)
    {
        try (ZipFile zipFile = new ZipFile(zipPath))
        {
            Enumeration entries = zipFile.entries();

            while(entries.hasMoreElements()) 
            {
                ZipEntry entry = (ZipEntry)entries.nextElement();
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));

                int len;
                byte buffer[] = new byte[2048];
                File targetDir = new File(filesDirPath + "/" + targetPath);

                targetDir.mkdirs();

                //skip entries that would be written outside the target directory
                File outputFile = new File(filesDirPath + "/" + targetPath + "/" + entry.getName());
                // Canonical paths resolve "..", so an entry named "../x" ends up outside targetDir
                // and fails this prefix test. Appending the separator also rejects a sibling such
                // as "levels2" when the target is "levels".
                if (!outputFile.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator))
                {
                    bis.close();
                    continue;
                }

                //a folder entry only makes its folder; a file's folder is made before it is written
                if (entry.isDirectory())
                {
                    outputFile.mkdirs();
                    bis.close();
                    continue;
                }
                outputFile.getParentFile().mkdirs();

                try (FileOutputStream fos = new FileOutputStream(filesDirPath + "/" + targetPath + "/" + entry.getName());
                     BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length))
                {
                    while ((len = bis.read(buffer, 0, buffer.length)) != -1)
                    {
                        bos.write(buffer, 0, len);
                    }
                }
                bis.close();

                //remember all the extracted files
                extractedFiles.add(filesDirPath + "/" + targetPath + "/" + entry.getName());
            }
        } 
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    public static void dumpBuffer(ByteBuffer buffer, String bufferName)
    {
        try
        {
            // Rewinding makes the channel write from position zero up to the limit, wherever
            // earlier reads or writes left the position.
            buffer.rewind();
            
            // Writes to the root of external storage under bufferName, overwriting any file of
            // that name.
            String filePath = Environment.getExternalStorageDirectory() + "/" + bufferName;
            FileOutputStream out = new FileOutputStream(filePath);
            FileChannel outCh = out.getChannel();
            
            outCh.write(buffer);
            out.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
