// Stand-in for the app-security library's UploadedFileItem: one file of a multipart request, as the
// security filter hands the list on in the request attribute "MULTIPART_FORM_REQUEST".
package com.adventnet.iam.security;

import java.io.File;

public class UploadedFileItem
{
	private final String fieldName;
	private final String fileName;
	private final File uploadedFile;
	private final String contentType;

	public UploadedFileItem(String fieldName, String fileName, File uploadedFile, String contentType)
	{
		this.fieldName = fieldName;
		this.fileName = fileName;
		this.uploadedFile = uploadedFile;
		this.contentType = contentType;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public String getFileName()
	{
		return fileName;
	}

	public File getUploadedFile()
	{
		return uploadedFile;
	}

	public String getContentType()
	{
		return contentType;
	}
}
