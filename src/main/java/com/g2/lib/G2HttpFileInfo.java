package com.g2.lib;

import java.util.Date;

/********************************************************************************************************
 *   Description: File information read from the headers of an HTTP request (G2Http.FileInfo).
 ********************************************************************************************************/
public class G2HttpFileInfo
{
    public boolean success = false;
    public String message = "";
    public int httpStatusCode = 0;
    public int fileSize = 0;
    public String fileType = "";
    public Date fileDate;
}
