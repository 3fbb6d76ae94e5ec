package com.g2.lib;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/********************************************************************************************************
 *   Description: Helper functions for HTTP calls.
 *   Request functions return type of G2HttpCallResults, FileInfo returns G2HttpFileInfo.
 ********************************************************************************************************/
public class G2Http
{
    /**
     * This bounds the attempt loops in FileInfo, Get and Post. With a value of 1, each loop body
     * runs once with attempt 0; a redirect does not use up an attempt, so its new location is
     * requested in another pass.
     */
    static final int RETRY_COUNT                    = 1;
    /**
     * This is a per-attempt base in milliseconds. ConfigureGet and ConfigurePost multiply it by
     * the attempt index plus one, so attempt 0 gets a 3000 ms connect timeout and a 5000 ms read timeout.
     */
    static final int CONNECT_TIMEOUT                = 3000;
    static final int READ_TIMEOUT                   = 5000;
    /**
     * This holds the same text as UNABLE_TO_PROCESS_REQUEST, so callers cannot tell the two cases
     * apart by comparing Message.
     */
    static final String NO_NETWORK_CONNECTION       = "Unable to process your request. Please check your data/internet connection.";
    static final String UNABLE_TO_PROCESS_REQUEST   = "Unable to process your request. Please check your data/internet connection.";
    static final String ERROR_OCCURRED              = "An error has occurred. Please try again.";
    /**
     * This short text goes into HttpMessage, or into FileInfo's message, when ConnectionStatus
     * reports no connection.
     */
    static final String N0_NETWORK                  = "No network connection.";

    /**
     * These are the broadcast actions BroadcastDownloadStatus sends through LocalBroadcastManager,
     * with the extras "progress" (int) and "id" (String). They are public and not final, so
     * reassigning one changes what receivers have to register for.
     */
    public static String DOWNLOAD_COMPLETE          = "com.g2.g2http.download_complete";
    public static String DOWNLOAD_PROGRESS          = "com.g2.g2http.download_progress";
    public static String DOWNLOAD_FAILED            = "com.g2.g2http.download_failed";

    /**
     * Every request checks ConnectionStatus, which returns -1 when this is null. GetBinary and
     * DownloadFile refuse even earlier without it.
     */
    public Context context;

    /**
     * With no context, every request method reports no connection or refuses before opening a
     * socket.
     */
    public G2Http()
    {
    }

    public G2Http(Context caller)
    {
        this.context = caller;
    }

    /**
     * FUNCTION     : FileInfo
     * DESCRIPTION  : Gets information about a file from the header information of the HTTP file request.
     * PARAMETERS   :
     * RETURNS      : Returns and G2HttpFileInfo.
     */
    public G2HttpFileInfo FileInfo(String urlString)
    {
        G2HttpFileInfo fileInfo = new G2HttpFileInfo();
        HttpURLConnection urlConnection = null;

        // attempt runs from 0 to RETRY_COUNT - 1, and a break still passes through the finally
        // block below.
        for (int attempt = 0; attempt < RETRY_COUNT; attempt++)
        {
            try
            {
                // Check to make sure there is a network connection.
                if (ConnectionStatus() < 0)
                {
                    fileInfo.success = false;
                    fileInfo.message = N0_NETWORK;
                    break;
                }

                // Create connection and manage redirect
                urlConnection = (HttpURLConnection) (new URL(urlString)).openConnection();
                urlConnection.setRequestMethod("HEAD");

                // Configure GET request and make the call
                urlConnection = ConfigureGet(urlConnection, attempt);

                fileInfo.httpStatusCode = urlConnection.getResponseCode();

                if (fileInfo.httpStatusCode == HttpURLConnection.HTTP_OK)
                {
                    fileInfo.success = true;
                    fileInfo.message = "";
                    // A missing, non-numeric or larger-than-int Content-Length throws here and
                    // ends in the generic catch with ERROR_OCCURRED.
                    fileInfo.fileSize = Integer.parseInt(urlConnection.getHeaderField("Content-Length"));
                    fileInfo.fileType = urlConnection.getHeaderField("Content-Type");

                    // This is the HTTP date layout, with an English day and month name and a zone
                    // name at the end. Locale.US keeps those names parseable whatever the device
                    // language is.
                    SimpleDateFormat formatter = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
                    Calendar.getInstance().getTime();

                    // success was already set to true above. A missing or unparseable
                    // Last-Modified throws and the generic catch sets it back to false, while
                    // fileSize and fileType keep the values already stored.
                    fileInfo.fileDate = formatter.parse(urlConnection.getHeaderField("Last-Modified"));
                }
                else if (fileInfo.httpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || fileInfo.httpStatusCode == HttpURLConnection.HTTP_MOVED_PERM
                        || fileInfo.httpStatusCode == HttpURLConnection.HTTP_SEE_OTHER)
                {
                    // Get redirect Location - Redirect
                    urlString = urlConnection.getHeaderField("Location");
                    attempt--;
                }
                else
                {
                    fileInfo.success = false;
                    fileInfo.message = ERROR_OCCURRED;
                }
            }
            catch (SocketTimeoutException e)
            {
                fileInfo.success = false;
                fileInfo.message = UNABLE_TO_PROCESS_REQUEST;
            }
            catch (UnknownHostException e)
            {
                fileInfo.success = false;
                fileInfo.message = UNABLE_TO_PROCESS_REQUEST;
            }
            catch (Exception e)
            {
                fileInfo.success = false;
                fileInfo.message = ERROR_OCCURRED;
            }
            finally
            {
                try
                {
                    // The empty catch also absorbs the NullPointerException raised when the loop
                    // breaks, or an exception is thrown, before any connection was opened.
                    urlConnection.disconnect();
                }
                catch (Exception e)
                {
                }
            }

            // Return the result of on success
            if (fileInfo.success)
                break;
        }

        return fileInfo;
    }

    /**
     * FUNCTION     : Get
     * DESCRIPTION  : Makes an HTTP GET request to the specified URL. If authentication is needed username and password are required.
     * PARAMETERS   : urlString - url of the webserver.
     * PARAMETERS   : username - user's name.
     * PARAMETERS   : password - user's password.
     * RETURNS      : Returns and G2HttpCallResults.
     */
    public G2HttpCallResults Get(String urlString)
    {
        // Empty credentials mean no Authorization header, because SetLoginInfo needs both the
        // username and the password to be non-empty.
        return Get(urlString, "", "");
    }

    public G2HttpCallResults Get(String urlString, String username, String password)
    {
        G2HttpCallResults callResults = new G2HttpCallResults();
        HttpURLConnection urlConnection = null;

        for (int attempt = 0; attempt < RETRY_COUNT; attempt++)
        {
            try
            {
                // Check to make sure there is a network connection.
                if (ConnectionStatus() < 0)
                {
                    callResults.HttpSuccess = false;
                    callResults.HttpMessage = N0_NETWORK;
                    callResults.Success = false;
                    callResults.Message = NO_NETWORK_CONNECTION;
                    callResults.HttpStatusCode = -1;

                    break;
                }

                // Create connection and manage redirect
                urlConnection = (HttpURLConnection) (new URL(urlString)).openConnection();
                urlConnection.setRequestMethod("GET");

                // Configure GET request and make the call
                urlConnection = ConfigureGet(urlConnection, attempt);

                urlConnection = SetLoginInfo(urlConnection, username, password);

                callResults.HttpStatusCode = urlConnection.getResponseCode();

                if (callResults.HttpStatusCode == HttpURLConnection.HTTP_OK)
                {
                    callResults.HttpSuccess = true;
                    callResults.HttpMessage = "";

                    callResults.Data = convertStreamToString(urlConnection.getInputStream());

                    // get http response headers
                    Map<String, List<String>> headers = urlConnection.getHeaderFields();
                    Set<String> headerKeys = headers.keySet();
                    for (String key : headerKeys)
                    {
                        List<String> values = headers.get(key);
                        // Only the first value of a repeated header, such as several Set-Cookie
                        // lines, is kept.
                        callResults.HttpHeaders.put(key, values.get(0).toString());
                    }
                }
                else if (callResults.HttpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || callResults.HttpStatusCode == HttpURLConnection.HTTP_MOVED_PERM
                        || callResults.HttpStatusCode == HttpURLConnection.HTTP_SEE_OTHER)
                {
                    // Get redirect Location - Redirect
                    urlString = urlConnection.getHeaderField("Location");
                    attempt--;
                    continue;
                }
                else
                {
                    callResults.HttpSuccess = false;
                    callResults.Success = false;
                    callResults.HttpMessage = ERROR_OCCURRED;
                    // getErrorStream returns null when the server sent no body. The reader then
                    // throws, and the generic catch sets ERROR_OCCURRED.
                    callResults.Data = convertStreamToString(urlConnection.getErrorStream());
                }
            }
            catch (SocketTimeoutException e)
            {
                callResults.HttpSuccess = false;
                callResults.Success = false;
                callResults.Message = UNABLE_TO_PROCESS_REQUEST;
                callResults.HttpMessage = e.getMessage();
            }
            catch (UnknownHostException e)
            {
                callResults.HttpSuccess = false;
                callResults.Success = false;
                callResults.Message = UNABLE_TO_PROCESS_REQUEST;
                callResults.HttpMessage = e.getMessage();
            }
            catch (Exception e)
            {
                callResults.HttpSuccess = false;
                callResults.Success = false;
                callResults.Message = ERROR_OCCURRED;
                callResults.HttpMessage = e.getMessage();
            }
            finally
            {
                try
                {
                    urlConnection.disconnect();
                }
                catch (Exception e)
                {
                }
            }

            // Return the result on success
            if (callResults.Success)
                break;
        }

        return callResults;
    }

    /**
     * FUNCTION     : GetBase64
     * DESCRIPTION  : Makes an HTTP GET request to the specified URL. If authentication is needed with a username and password.
     *                This returns Base64 encoded data and not a string.
     * PARAMETERS   : urlString - url of the webserver.
     * PARAMETERS   : username - user's name.
     * PARAMETERS   : password - user's password.
     * RETURNS      : Returns and G2HttpCallResults.
     */
    public G2HttpCallResults GetBase64(String urlString)
    {
        return GetBase64(urlString, "", "");
    }

    public G2HttpCallResults GetBase64(String urlString, String username, String password)
    {
        G2HttpCallResults callResults = GetBinary(urlString, username, password);

        // Data is converted only when Success is set, so on failure it keeps whatever GetBinary
        // left. Base64.DEFAULT wraps the output in lines and ends it with a newline.
        if (callResults.Success)
            callResults.Data = Base64.encodeToString((byte[])callResults.Data, Base64.DEFAULT);

        return callResults;
    }

    /**
     * FUNCTION     : GetBinary
     * DESCRIPTION  : Makes an HTTP GET request to the specified URL. Return binary data.
     * PARAMETERS   : urlString - url of the webserver.
     * PARAMETERS   : username - user's name.
     * PARAMETERS   : password - user's password.
     * RETURNS      : Returns and G2HttpCallResults.
     */
    public G2HttpCallResults GetBinary(String urlString)
    {
        return GetBinary(urlString, "", "");
    }

    public G2HttpCallResults GetBinary(String urlString, String username, String password)
    {
        G2HttpCallResults callResults = new G2HttpCallResults();
        HttpURLConnection urlConnection = null;

        if (this.context == null)
        {
            callResults.Success = false;
            callResults.Message = "Cannot download witout context.";
            callResults.HttpSuccess = false;
            return callResults;
        }

        try
        {
            // Check to make sure there is a network connection.
            if (ConnectionStatus() < 0)
            {
                callResults.HttpSuccess = false;
                callResults.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
                callResults.HttpStatusCode = -1;
                callResults.Success = false;
                callResults.Message = NO_NETWORK_CONNECTION;

                return callResults;
            }

            // Create connection and manage redirect
            urlConnection = (HttpURLConnection) (new URL(urlString)).openConnection();
            urlConnection.setRequestMethod("GET");
            // GetBinary uses fixed timeouts of 30 s read and 15 s connect instead of the
            // per-attempt values in ConfigureGet.
            urlConnection.setReadTimeout(30000);        //milliseconds
            urlConnection.setConnectTimeout(15000);     //milliseconds
            urlConnection.setDoInput(true);

            if (username.length() > 0 && password.length() > 0)
            {
                String basicAuth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
                urlConnection.setRequestProperty ("Authorization", basicAuth);
            }

            callResults.HttpStatusCode = urlConnection.getResponseCode();

            if (callResults.HttpStatusCode == HttpURLConnection.HTTP_OK)
            {
                callResults.HttpSuccess = true;
                callResults.HttpMessage = "";

                try
                {
                    InputStream inStream = urlConnection.getInputStream();

                    int bytesRead;
                    byte[] buffer = new byte[4096];
                    ByteArrayOutputStream out = new ByteArrayOutputStream(4096);

                    // read returns -1 only at end of stream, and a zero-byte read just writes
                    // nothing. The whole body is collected in memory before Data is set.
                    while ((bytesRead = inStream.read(buffer, 0, buffer.length)) >= 0)
                    {
                        out.write(buffer, 0, bytesRead);
                    }

                    callResults.Data = out.toByteArray();

                    // close the stream
                    inStream.close();
                }
                catch (Exception ex)
                {
                    // A failure while reading clears only HttpSuccess and HttpMessage, and
                    // HttpStatusCode stays 200.
                    callResults.HttpSuccess = false;
                    callResults.HttpMessage = ex.getMessage();
                }
            }
            else
            {
                callResults.HttpSuccess = false;
                callResults.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
            }
        }
        catch (SocketTimeoutException e)
        {
            callResults.HttpSuccess = false;
            callResults.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
            callResults.Success = false;
            callResults.Message = UNABLE_TO_PROCESS_REQUEST;
        }
        catch (Exception e)
        {
            callResults.HttpSuccess = false;
            callResults.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
            callResults.Message = UNABLE_TO_PROCESS_REQUEST;
            callResults.Success = false;
        }
        finally
        {
            try
            {
                urlConnection.disconnect();
            }
            catch (Exception e)
            {
            }
        }

        return callResults;
    }

    public G2HttpCallResults Post(String urlString, String postData)
    {
        return Post(urlString, postData, "", "");
    }

    public G2HttpCallResults Post(String urlString, JSONObject postData)
    {
        return Post(urlString, postData.toString(), "", "");
    }

    public G2HttpCallResults Post(String urlString, JSONObject postData, String username, String password)
    {
        return Post(urlString, postData.toString(), username, password);
    }

    /**
     * FUNCTION     : Post
     * DESCRIPTION  : Makes an HTTP POST request to the specified URL. If authentication is needed username and password are required.
     * PARAMETERS   : urlString - url of the webserver.
     * PARAMETERS   : postData - post body.
     * PARAMETERS   : username - user's name.
     * PARAMETERS   : password - user's password.
     * RETURNS      : Returns and G2HttpCallResults.
     */
    public G2HttpCallResults Post(String urlString, String postData, String username, String password)
    {
        return Post(urlString, postData, new HashMap<String, String>(), username, password);
    }

    public G2HttpCallResults Post(String urlString, String postData, HashMap<String, String> headers, String username, String password)
    {
        G2HttpCallResults callResults = new G2HttpCallResults();
        HttpURLConnection urlConnection = null;

        // The connection check runs once, before the attempt loop, so it is not repeated per
        // attempt. If the check itself throws, the result is reported the same way as no network,
        // with HttpStatusCode -1.
        try
        {
            // Check to make sure there is a network connection.
            if (ConnectionStatus() < 0)
            {
                callResults.HttpSuccess = false;
                callResults.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
                callResults.Success = false;
                callResults.Message = UNABLE_TO_PROCESS_REQUEST;
                callResults.HttpStatusCode = -1;

                return callResults;
            }
        }
        catch (Exception ex)
        {
            callResults.HttpSuccess = false;
            callResults.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
            callResults.Success = false;
            callResults.Message = UNABLE_TO_PROCESS_REQUEST;
            callResults.HttpStatusCode = -1;

            return callResults;
        }

        for (int attempt = 0; attempt < RETRY_COUNT; attempt++)
        {
            try
            {
                // Create connection and manage redirect
                urlConnection = (HttpURLConnection) (new URL(urlString)).openConnection();
                urlConnection.setRequestMethod("POST");

                // Configure POST request and make the call
                urlConnection = ConfigurePost(urlConnection, attempt, postData.getBytes().length);
                urlConnection = SetLoginInfo(urlConnection, username, password);

                if (username.length() > 0 && password.length() > 0)
                {
                    String basicAuth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
                    urlConnection.setRequestProperty ("Authorization", basicAuth);
                }

                // These headers are set after ConfigurePost and the login header. Because
                // setRequestProperty replaces an earlier value, a "Content-Type" or
                // "Authorization" entry here overrides what was set before.
                if (headers.size() > 0)
                {
                    String[] arKeys = headers.keySet().toArray(new String[headers.size()]);

                    for (String key : arKeys)
                        urlConnection.setRequestProperty(key, headers.get(key));
                }

                // The body has to be written before getResponseCode, since that call sends the
                // request and reads the reply. setDoOutput must also be set before
                // getOutputStream.
                if (postData.length() > 0)
                {
                    OutputStream os = null;

                    urlConnection.setDoOutput(true);

                    try
                    {
                        os = urlConnection.getOutputStream();
                        BufferedOutputStream bos = new BufferedOutputStream(os);

                        bos.write(postData.getBytes());
                        bos.flush();
                        bos.close();
                    }
                    catch (Exception ex) { throw ex; }
                }

                callResults.HttpStatusCode = urlConnection.getResponseCode();

                // get http response headers
                Map <String, List<String>> responseHeaders = urlConnection.getHeaderFields();
                Set<String> headerKeys  = responseHeaders.keySet();
                for( String  key : headerKeys )
                {
                    List<String> values = responseHeaders.get(key);
                    callResults.HttpHeaders.put(key, values.get(0).toString());
                }

                if (callResults.HttpStatusCode == HttpURLConnection.HTTP_OK)
                {
                    callResults.HttpSuccess = true;
                    callResults.HttpMessage = "";
                    callResults.Data = convertStreamToString(urlConnection.getInputStream());
                }
                else if (callResults.HttpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || callResults.HttpStatusCode == HttpURLConnection.HTTP_MOVED_PERM
                        || callResults.HttpStatusCode == HttpURLConnection.HTTP_SEE_OTHER)
                {
                    urlString = urlConnection.getHeaderField("Location");           // Get redirect Location - Redirect, Careful of loops
                    urlConnection.disconnect();
                    attempt--;
                    continue;
                }
                else
                {
                    callResults.HttpSuccess = false;
                    // Unlike Get, the error body is not read here, so Data stays as the
                    // G2HttpCallResults constructor left it.
                    callResults.HttpMessage = NO_NETWORK_CONNECTION;
                    callResults.Success = false;
                    callResults.Message = NO_NETWORK_CONNECTION;
                }
            }
            catch (SocketTimeoutException e)
            {
                callResults.HttpSuccess = false;
                callResults.Success = false;
                callResults.Message = UNABLE_TO_PROCESS_REQUEST;
                callResults.HttpMessage = e.getMessage();
            }
            catch (UnknownHostException e)
            {
                callResults.HttpSuccess = false;
                callResults.Success = false;
                callResults.Message = UNABLE_TO_PROCESS_REQUEST;
                callResults.HttpMessage = e.getMessage();
            }
            catch (Exception e)
            {
                callResults.HttpSuccess = false;
                callResults.Success = false;
                callResults.Message = UNABLE_TO_PROCESS_REQUEST;
                callResults.HttpMessage = e.getMessage();
            }
            finally
            {
                try
                {
                    urlConnection.disconnect();
                }
                catch (Exception e)
                {
                }
            }

            // Return the result on success
            if (callResults.Success)
                break;
        }

        return callResults;
    }

    /********************************************************************************************************
     *   Description:  Download file from a webserver.  A broadcast is sent while the download
     *   progresses and when it either completes or fails.
     *   The id is used to differentiate between multiple downloads and is sent in the broadcast.
     *
     *    use these values:
     *    G2Http.DOWNLOAD_COMPLETE      The download completed successfully.
     *    G2Http.DOWNLOAD_FAILED        The download failed.
     *    G2Http.DOWNLOAD_PROGRESS      Download is progressing.
     ********************************************************************************************************/

    /**
     * FUNCTION     : DownloadFile
     * DESCRIPTION  : Downloads specified file to the location fileName in internal storage.
     * PARAMETERS   : urlString - url of the webserver.
     * PARAMETERS   : fileName - name of the file in internal storage.
     * PARAMETERS   : id - will be sent back in the broadcast message.
     * PARAMETERS   : username - user's name.
     * PARAMETERS   : password - user's password.
     * RETURNS      : Returns and G2HttpCallResults.
     */
    public G2HttpCallResults DownloadFile(String urlString, String fileName)
    {
        return DownloadFile(urlString, fileName, "", "", "");
    }

    /**
     * The three-string overload treats its third argument as id. The four-string overload means
     * username and password with an empty id, and an empty id sends no broadcasts at all.
     */
    public G2HttpCallResults DownloadFile(String urlString, String fileName, String id)
    {
        return DownloadFile(urlString, fileName, id, "", "");
    }

    public G2HttpCallResults DownloadFile(String urlString, String fileName, String username, String password)
    {
        return DownloadFile(urlString, fileName, "", username, password);
    }

    public G2HttpCallResults DownloadFile(String urlString, String fileName, String id, String username, String password)
    {
        G2HttpCallResults callResults = new G2HttpCallResults();
        HttpURLConnection urlConnection = null;

        if (this.context == null)
        {
            callResults.Success = false;
            callResults.Message = "Cannot download without context.";
            callResults.HttpSuccess = false;
            return callResults;
        }

        try
        {
            // Check to make sure there is a network connection.
            if (ConnectionStatus() < 0)
            {
                callResults.HttpSuccess = false;
                callResults.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
                callResults.HttpStatusCode = -1;
                callResults.Success = false;
                callResults.Message = UNABLE_TO_PROCESS_REQUEST;

                return callResults;
            }

            // Create connection and manage redirect
            urlConnection = (HttpURLConnection) (new URL(urlString)).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(30000);        //milliseconds
            urlConnection.setConnectTimeout(15000);     //milliseconds
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", "application/zip");

            if (username.length() > 0 && password.length() > 0)
            {
                String basicAuth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
                urlConnection.setRequestProperty ("Authorization", basicAuth);
            }

            callResults.HttpStatusCode = urlConnection.getResponseCode();

            if (callResults.HttpStatusCode == HttpURLConnection.HTTP_OK)
            {
                callResults.HttpSuccess = true;
                callResults.HttpMessage = "";

                String path = this.context.getFilesDir().getPath();
                // The body is written to a temporary name and only renamed to finalPath once fully
                // read, so finalPath never holds a partial download. For example, fileName "a.zip"
                // is written as "a.zip_123456" when the clock reads 123456 ms.
                String temporaryPath = path + "/" + fileName + "_" + Long.toString(Calendar.getInstance().getTimeInMillis());
                String finalPath = path + "/" + fileName;

                BufferedInputStream bufInput = null;
                BufferedOutputStream bufOutput = null;
                FileOutputStream fos = null;
                File fileToDownload = null;

                try
                {
                    bufInput = new BufferedInputStream(urlConnection.getInputStream());
                    // getContentLength returns -1 when the server sends no length, or when the
                    // length does not fit in an int.
                    long total = urlConnection.getContentLength();

                    fileToDownload = new File(temporaryPath);

                    if (fileToDownload.exists())
                        fileToDownload.delete();

                    File dirToSave = new File(path);
                    if (!dirToSave.exists())
                        dirToSave.mkdirs();

                    fos = new FileOutputStream(fileToDownload);
                    bufOutput = new BufferedOutputStream(fos, 16384);

                    int downloadPercent = 0;
                    int percentComplete = 0;
                    byte[] data = new byte[16384];
                    int x = 0;
                    long downloaded = 0;

                    while ((x = bufInput.read(data, 0, data.length)) >= 0)
                    {
                        bufOutput.write(data, 0, x);
                        downloaded += x;

                        if (id.length() > 0 && total > 0)
                        {
                            // The float cast keeps the division from being integer division. In
                            // long arithmetic, downloaded / total would stay 0 until the last
                            // byte. With 5000 of 20000 bytes read, this gives 0.25 * 100 = 25.
                            percentComplete = (int)((downloaded / (float)total) * 100);

                            // A broadcast is sent only when the whole percent changes, and only
                            // below 100. The value 100 is kept for the single DOWNLOAD_COMPLETE
                            // broadcast sent after the rename, so receivers see completion only
                            // once the final file is in place.
                            if (percentComplete != downloadPercent)
                                if (percentComplete < 100)
                                    BroadcastDownloadStatus(percentComplete, id);

                            downloadPercent = percentComplete;
                        }
                    }

                    //flush and close the stream
                    fos.flush();
                    // This flush must come before fos.close() below. Up to 16384 bytes can still
                    // sit in bufOutput's buffer, and they only reach fos when bufOutput is
                    // flushed, so closing fos first would cut them from the file.
                    bufOutput.flush();
                    fos.close();
                    bufOutput.close();
                    bufInput.close();

                    File finalFile = new File(finalPath);
                    // Any existing file at finalPath is removed first, because File.renameTo is
                    // not guaranteed to replace an existing target.
                    if (finalFile.exists())
                        finalFile.delete();

                    fileToDownload.renameTo(finalFile);

                    // This runs after the rename. It sends nothing when id is empty, because
                    // BroadcastDownloadStatus checks the length.
                    BroadcastDownloadStatus(100, id);
                }
                catch (Exception ex)
                {
                    // A read or write failure clears only HttpSuccess and HttpMessage, and
                    // HttpStatusCode stays 200. The flush and close calls below can throw
                    // IOException themselves. That exception leaves this block and ends in the
                    // outer catch, which sets UNABLE_TO_PROCESS_REQUEST.
                    callResults.HttpSuccess = false;
                    callResults.HttpMessage = ex.getMessage();
                    BroadcastDownloadStatus(-1, id);

                    if (bufOutput != null)
                    {
                        bufOutput.flush();
                        bufOutput.close();
                    }

                    if (fos != null)
                    {
                        fos.flush();
                        fos.close();
                    }
                }

                // Remove the temporary file if it is still there
                File temporaryFile = new File(temporaryPath);
                if (temporaryFile.exists())
                    temporaryFile.delete();
            }
            else
            {
                // HttpMessage gets the text for the status code from G2HttpStatusCodes, while
                // Message stays generic.
                G2HttpStatusCodes statusCodes = new G2HttpStatusCodes();

                callResults.Success = false;
                callResults.Message = UNABLE_TO_PROCESS_REQUEST;
                callResults.HttpSuccess = false;
                callResults.HttpMessage = statusCodes.GetMessage(callResults.HttpStatusCode);
            }
        }
        catch (SocketTimeoutException e)
        {
            callResults.HttpSuccess = false;
            callResults.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
            callResults.Message = UNABLE_TO_PROCESS_REQUEST;
            callResults.Success = false;
        }
        catch (Exception e)
        {
            callResults.HttpSuccess = false;
            callResults.HttpMessage = UNABLE_TO_PROCESS_REQUEST;
            callResults.Success = false;
            callResults.Message = UNABLE_TO_PROCESS_REQUEST;
        }
        finally
        {
            try
            {
                urlConnection.disconnect();
            }
            catch (Exception e)
            {
            }
        }

        return callResults;
    }

    /**
     * FUNCTION     : ConnectionStatus
     * DESCRIPTION  : finds the network connection status of the device.
     * PARAMETERS   :
     * RETURNS      : Returns 0 for mobile, 1 for wifi, 6 for mobile MMS and -1 when there is no connection.
     */
    public int ConnectionStatus()
    {
        // Callers only test for a value below 0. Any connected network type other than mobile,
        // Wi-Fi or MMS, such as ethernet, maps to -1, and every request method treats that as no
        // connection.
        int status = 0;

        if (this.context == null)
            return -1;

        try
        {
            ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Do we have a connection?
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();

            if (activeNetworkInfo != null)
            {
                if (activeNetworkInfo.isConnected())
                {
                    switch (activeNetworkInfo.getType())
                    {
                        case ConnectivityManager.TYPE_MOBILE:
                            // Is this CDMA? GPRS?
                            status = 0;
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            // Is this an access point? Router? Hotspot?
                            status = 1;
                            break;
                        case ConnectivityManager.TYPE_MOBILE_MMS:
                            status = 6;
                            break;
                        default:
                            status = -1;
                            break;
                    }
                }
                else
                    status = -1;
            }
            else
                status = -1;
        }
        catch (Exception ex)
        {
            status = -1;
        }

        return status;
    }

    /**
     * This returns null when there is no context, when there is no active network, or when any
     * call throws.
     */
    public NetworkInfo.DetailedState ConnectionState()
    {
        try
        {
            if (this.context == null)
                return null;

            ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Do we have a connection?
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();

            if (activeNetworkInfo != null)
                return activeNetworkInfo.getDetailedState();
            else
                return null;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * A progress below 0 sends DOWNLOAD_FAILED, 0 to 99 sends DOWNLOAD_PROGRESS, and 100 or more
     * sends DOWNLOAD_COMPLETE. An empty id sends nothing. The broadcast stays inside the app
     * process.
     */
    private void BroadcastDownloadStatus(int progress, String id)
    {
        if (id.length() > 0)
        {
            Intent intent = new Intent();

            if (progress < 0)
                intent.setAction(DOWNLOAD_FAILED);
            else if (progress < 100)
                intent.setAction(DOWNLOAD_PROGRESS);
            else
                intent.setAction(DOWNLOAD_COMPLETE);

            intent.putExtra("progress", progress);
            intent.putExtra("id", id);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * readLine drops the line endings and a "\n" is added after each line, so "\r\n" becomes "\n"
     * and a body without a final newline gains one. A read error is rethrown unchecked. The
     * stream is always closed here.
     */
    private String convertStreamToString(InputStream is)
    {
        /*
         * To convert the InputStream to String we use the BufferedReader.readLine()
         * method. We iterate until the BufferedReader return null which means
         * there's no more data to read. Each line will appended to a StringBuilder
         * and returned as String.
         */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);

        StringBuilder sb = new StringBuilder();

        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * FUNCTION     : ConfigureGet
     * DESCRIPTION  : Sets up HTTP GET connection parameters.
     * PARAMETERS   : urlConnection
     * PARAMETERS   : try to include retry count
     * RETURNS      : Returns a HttpURLConnection with set parameters.
     */
    private HttpURLConnection ConfigureGet(HttpURLConnection urlConnection, int attempt)
    {
        // Timeouts grow with the attempt index. For example, attempt 1 gives 10000 ms read and
        // 6000 ms connect.
        urlConnection.setReadTimeout(READ_TIMEOUT * (attempt + 1));           //milliseconds
        urlConnection.setConnectTimeout(CONNECT_TIMEOUT * (attempt + 1));     //milliseconds
        urlConnection.setDoInput(true);
        urlConnection.setInstanceFollowRedirects(true);

        return urlConnection;
    }

    /**
     * FUNCTION     : ConfigurePost
     * DESCRIPTION  : Sets up HTTP POST connection parameters.
     * PARAMETERS   : urlConnection
     * PARAMETERS   : include connection retry count
     * PARAMETERS   : post body length
     * RETURNS      : Returns a HttpURLConnection with set parameters.
     */
    private HttpURLConnection ConfigurePost(HttpURLConnection urlConnection, int attempt, int bodyLength)
    {
        urlConnection.setReadTimeout(READ_TIMEOUT * (attempt + 1));           //milliseconds
        urlConnection.setConnectTimeout(CONNECT_TIMEOUT * (attempt + 1));     //milliseconds
        urlConnection.setDoInput(true);

        if (bodyLength > 0)
        {
            // Fixed-length mode sends Content-Length and streams the body without buffering it. It
            // must be set before the connection is opened. Content-Type is set to JSON only when
            // there is a body.
            urlConnection.setFixedLengthStreamingMode(bodyLength);
            urlConnection.setRequestProperty("Content-Type", "application/json");
        }

        return urlConnection;
    }

    /**
     * FUNCTION     : SetLoginInfo
     * DESCRIPTION  : Includes authentication with the connection.  if username and password are supplied
     * PARAMETERS   : urlConnection
     * PARAMETERS   : username - user's name
     * PARAMETERS   : password - user's password
     * RETURNS      : Returns a HttpURLConnection with set parameters.
     */
    private HttpURLConnection SetLoginInfo(HttpURLConnection urlConnection, String username, String password)
    {
        // Both values must be non-empty. If either is empty, no Authorization header is added.
        if (username.length() > 0 && password.length() > 0)
        {
            String basicAuth = "Basic "+ Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
            urlConnection.setRequestProperty ("Authorization", basicAuth);
        }

        return urlConnection;
    }
}
