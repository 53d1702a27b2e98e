/*
 * Upload target url together with the file paths to send.
 */
package com.zenmelix.box.data.bean;

public class UploadFileData {
    public String uploadUrl;//:上传文件url
    public String[] filePathArr;//:["",""]//需要上传的文件路径，请转为base64字符串传递
}
