/*
 * Writes the parts of a multipart/form-data request body into a caller's DataOutputStream. Text
 * fields go in through addFormField and screenshots through addImagesField, and addEndField must
 * come last, because its closing delimiter ends the body. The screenshot part is made by zipping
 * the given paths into a temporary file under external storage with CommonUtils, streaming that
 * file into the body, then deleting it. Writes return ErrorCode.SUCCESS or NOT_RUNTIME_EXCEPTION,
 * and skipped parts return 0.
 */
package com.huawei.multiscreen.feedback;

import android.os.Environment;
import android.text.TextUtils;

import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.multiscreen.feedback.bean.SubmitFeedbackRequest;
import com.huawei.multiscreen.feedback.common.ErrorCode;
import com.huawei.multiscreen.feedback.util.CommonUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * 上传文件
 * 
 * 
 */
public class UploadFile
{

    /** Field TAG. */
    private static final String TAG = "UploadFile";
    /** Field LINE_SEPARATOR. **/
    private static final String LINE_SEPARATOR = "\r\n";
    /** Field TWO_HYPHENS. **/
    private static final String TWO_HYPHENS = "--";
    /** Field BOUNDARY. **/
    public static final String BOUNDARY = "---------------------------40612316912668";

    /**
     * 添加参数
     * 
     * @param key
     *            key
     * @param value
     *            value
     * @param dos
     *            DataOutputStream
     * @return int
     */
    public static int addFormField(String key, String value, DataOutputStream dos)
    {
        // An empty key or value writes nothing and returns 0, the same value as ErrorCode.SUCCESS.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key))
            {
                return 0;
            }

        int ret = ErrorCode.SUCCESS;

        StringBuilder sb = new StringBuilder();
        // Lays out one part as the form-data format needs it: boundary line, header, blank line,
        // value, CRLF; for key question and value hi this is --BOUNDARY CRLF, Content-Disposition:
        // form-data; name="question" CRLF, CRLF, hi CRLF.
        sb.append(TWO_HYPHENS).append(BOUNDARY).append(LINE_SEPARATOR);
        sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(LINE_SEPARATOR); 
        sb.append(LINE_SEPARATOR);
        sb.append(value).append(LINE_SEPARATOR);
        try
        {
            // Encoded as UTF-8 so non-ASCII values go out as multi-byte sequences; an IOException
            // turns the result into NOT_RUNTIME_EXCEPTION.
            dos.write(sb.toString().getBytes("utf-8"));
        }
        catch (IOException e)
        {
            ret = ErrorCode.NOT_RUNTIME_EXCEPTION;
        }
        
        return ret;
    }

    /**
     * 添加图片的参数
     * 
     * @param dos
     *            DataOutputStream 
     * @param imgList
     *            image paths
     * @return int
     */
    public static int addImagesField(DataOutputStream dos, List<String> imgList)
    {
        
        // A null or empty list adds no part and returns 0.
        if(imgList == null || imgList.isEmpty())
        {
            return 0;
        }

        LogUtil.w(TAG, "addImagesField start");
        // The archive lives at <external storage>/MyTime/Zips/screenshots.zip, built from
        // CommonUtils.DEVICE_TYPE and LOGCAT_IMG_ZIP_FILE.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + CommonUtils.DEVICE_TYPE + "/Zips";
        File dirF = new File(path);
        if (!dirF.exists())
        {
            // mkdirs creates any missing parent directories too. A failure here is only logged; zipFile then
            // cannot create the zip, open returns null, and 0 is returned.
            if(!dirF.mkdirs())
            {
                LogUtil.e(TAG, dirF.getPath() + " is create failed!");
            }
        }

        LogUtil.w(TAG, "addImagesField start-->>>" + path);
        String zipFileName = path + "/" + CommonUtils.LOGCAT_IMG_ZIP_FILE;
        File f = new File(zipFileName);
        // A leftover archive is removed first so that, if zipFile cannot create a new one, the
        // open below fails rather than sending old contents; a failed delete is only logged.
        if (f.exists())
        {
            if(!f.delete())
            {
                LogUtil.e(TAG, f.getPath() + " is delete failed!");
            }
        }

        LogUtil.w(TAG, "addImagesField start-->>>" + zipFileName);
        CommonUtils.zipFile(imgList, zipFileName);
        FileInputStream zfis = CommonUtils.open(TAG, zipFileName);
        if (zfis == null)
        {
            LogUtil.w(TAG, "addImagesField error open-->>>" + zipFileName);
            CommonUtils.deleteFile(zipFileName);
            return 0;
        }
        
        try
        {
            // An empty archive, or one whose size cannot be read, adds no part; the stream is
            // closed and the file deleted before returning 0.
            if(zfis.available() <=0)
            {
                LogUtil.w(TAG, "addImagesField error open-->>>" + zipFileName);
                CommonUtils.close(TAG, zfis);
                CommonUtils.deleteFile(zipFileName);
                return 0;
            }
        }
        catch (IOException e2)
        {
            LogUtil.w(TAG, "addImagesField error open-->>>" + zipFileName);
            LogUtil.e(TAG, e2.getMessage());
            CommonUtils.close(TAG, zfis);
            CommonUtils.deleteFile(zipFileName);
            return 0;
        }
       
        StringBuilder sb = new StringBuilder();
        sb.append(TWO_HYPHENS).append(BOUNDARY).append(LINE_SEPARATOR);
        // The part is named by SubmitFeedbackRequest.LOG_LABEL, and its filename carries the full
        // absolute archive path.
        sb.append("Content-Disposition: form-data; name=\"").append(SubmitFeedbackRequest.LOG_LABEL).append("\"; filename=\"")
                .append(zipFileName).append("\"").append(LINE_SEPARATOR);
        sb.append("Content-Type: application/zip").append(LINE_SEPARATOR);
        sb.append(LINE_SEPARATOR);

        byte[] buffer = new byte[1024];
        int len;
        int result = ErrorCode.SUCCESS;
        try
        {
            LogUtil.w(TAG, "addImagesField write -->>>" + zipFileName);
            dos.write(sb.toString().getBytes("utf-8"));
            // Copies in 1024-byte chunks until read returns -1; a 3000-byte zip goes out as 1024,
            // 1024 and 952 bytes.
            while ((len = zfis.read(buffer)) != -1)
            {
                dos.write(buffer, 0, len);
                LogUtil.w(TAG, "addImagesField writing -->>>" + zipFileName);
            }
            
            // This CRLF ends the file body so the next boundary starts on its own line.
            dos.write(LINE_SEPARATOR.getBytes("utf-8"));
        }
        catch (IOException e)
        {
            LogUtil.w(TAG, "addImagesField write error-->>>" + zipFileName);
            e.printStackTrace();
            result = ErrorCode.NOT_RUNTIME_EXCEPTION;
        }
        finally
        {
            // Runs after success and after a write failure alike, so once opened the temporary
            // archive does not outlive this call.
            LogUtil.w(TAG, "addImagesField delete-->>>" + zipFileName);
            CommonUtils.close(TAG, zfis);
            CommonUtils.deleteFile(zipFileName);
        }
        
        return result;
    }

    /**
     * 添加请求结束标记
     * 
     * @param dos
     *            dos
     * @return int
     */
    public static int addEndField(DataOutputStream dos)
    {
        // Starts as the error code and becomes SUCCESS only after the closing delimiter
        // --BOUNDARY-- CRLF is written, so an IOException leaves 1002.
        int ret = ErrorCode.NOT_RUNTIME_EXCEPTION;
        try
        {
            dos.write((TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_SEPARATOR).getBytes("utf-8"));
            ret = ErrorCode.SUCCESS;
        }
        catch (IOException e)
        {
        }
        
        return ret;
    }
}
