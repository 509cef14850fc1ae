/*
 * Small file helpers for creating directories and files, copying data into files and reading text
 * files. write2SDFromInput chains createSDDir and createSDFile and then copies the stream in 4 KB
 * chunks. On any failure it deletes the partial file and returns null. write2SDFromString encodes
 * its text as UTF-8 and goes through the same path. ReadTxtFile returns a file's lines as one
 * string, or "" when it cannot be read.
 */
package com.taldario.framework.util;

import com.taldario.android.util.DdUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class FileUtils {
	private static int FILESIZE = 1024 * 4;
	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public static File createSDFile(String fileName) throws IOException {
		File file = new File(fileName);
		// createNewFile returns false for an existing file, which is then returned as is; the
		// FileOutputStream in write2SDFromInput truncates it.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public static File createSDDir(String dirName) {
		File dir = new File(dirName);
		// The result of mkdirs is ignored, so an existing directory is fine and a failure shows up
		// only when the file is created.
		dir.mkdirs();
		return dir;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public static File write2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			// path and fileName are joined as they are, so path needs a trailing separator.
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[FILESIZE];
			int temp;
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed copy leaves no partial file behind, and the caller gets null.
			if (file != null) {
				file.delete();
				file = null;
			}
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The input stream is not closed here; it stays the caller's to close.
		return file;
	}

	/**
	 * 将String写入到SD卡文件中
	 */
	public static File write2SDFromString(String path, String fileName,
			String input) {
		File file = null;
		InputStream is;
		try {
			is = new ByteArrayInputStream(input.getBytes("UTF-8"));
			// null is returned both when encoding fails and when write2SDFromInput fails.
			file = write2SDFromInput(path, fileName, is);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return file;
	}
	
	/**
	 * 读取TXT文件内容
	 * @param strFilePath
	 * @return
	 */
	public static String ReadTxtFile(String strFilePath){
		String path = strFilePath;
        String content = ""; //文件内容字符串
        //打开文件
        File file = new File(path);
        //如果path是传递过来的参数，可以做一个非目录的判断
        if (file.isDirectory()){
        	DdUtil.log("The File doesn't not exist.");
        }else{
             try {
                      InputStream instream = new FileInputStream(file); 
                      if (instream != null) {
                           InputStreamReader inputreader = new InputStreamReader(instream);
                           BufferedReader buffreader = new BufferedReader(inputreader);
                            String line = "";
                           //分行读取
                            while (( line = buffreader.readLine()) != null){
                                    // Each line gets "\n" appended, so "a\nb" is returned as
                                    // "a\nb\n". Bytes are decoded with the platform default
                                    // charset.
                                    content += line + "\n";
                            }                             
                           instream.close();
                   }
             }
	   		catch (FileNotFoundException e){
        		DdUtil.log("The File doesn't not exist.");
         	} catch (IOException e){
         			DdUtil.log(e.getMessage());
	         	}   
	   }
	   return content;
	}


}
