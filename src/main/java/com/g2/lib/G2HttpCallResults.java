package com.g2.lib;

import java.util.HashMap;

/********************************************************************************************************
 *   Description: Results of a G2Http request. Success stays true unless the call failed; HttpSuccess
 *   is set only when the server answered 200.
 ********************************************************************************************************/
public class G2HttpCallResults
{
    public boolean Success = true;
    public String Message = "";
    public boolean HttpSuccess = false;
    public String HttpMessage = "";
    public int HttpStatusCode = 0;
    public Object Data = "";
    public HashMap<String, String> HttpHeaders = new HashMap<String, String>();
}
