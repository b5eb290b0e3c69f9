package com.evledex.thinkmail.lib.forward;

/*********************************************************************  
 * 描述：文件上传进度回调接口
*/  


public interface FileUploadListener {
    //正在上传文件，返回上传数据给对象
    public void onProccessPost(int byteLength,int currentSize);
    //上传完毕
    public void onPostEnd();
}
