/*
 * Downloads from any absolute URL, passing the wanted save path in the header that FileConverter
 * reads.
 */
package com.torberio.font.data.net.service;

import com.torberio.font.data.net.converter.FileConverter;

import java.io.File;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface FontDownloadService {

    @GET
    Call<File> download(@Url String fileUrl, @Header(FileConverter.SAVE_PATH) String savePath);
}
