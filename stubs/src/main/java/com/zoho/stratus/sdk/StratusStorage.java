/*
 * Maps each object request to a file under the region folder, refusing a null bucket or any '..'
 * with a 400, and enforces expiry lazily: exists() deletes an object and its expiry file once the
 * stored millisecond time has passed, so reads, puts and listings treat it as gone. A put
 * overwrites the target from the content file or stream, clears the old expiry and, for a TTL of
 * 60, writes now plus 60000. Listing walks the bucket folder for regular files whose
 * slash-separated key starts with the prefix.
 */
package com.zoho.stratus.sdk;

import com.zoho.nebula.requests.Request;
import com.zoho.stratus.sdk.core.exception.StratusServiceException;
import com.zoho.stratus.sdk.core.io.ContentInputStream;
import com.zoho.stratus.sdk.core.signer.Signer;
import com.zoho.stratus.sdk.rest.model.DeleteObjectRequest;
import com.zoho.stratus.sdk.rest.model.DeleteObjectsRequest;
import com.zoho.stratus.sdk.rest.model.GetObjectRequest;
import com.zoho.stratus.sdk.rest.model.HeadObjectRequest;
import com.zoho.stratus.sdk.rest.model.ListObjectsRequest;
import com.zoho.stratus.sdk.rest.model.ObjectListing;
import com.zoho.stratus.sdk.rest.model.ObjectRequest;
import com.zoho.stratus.sdk.rest.model.ObjectSummary;
import com.zoho.stratus.sdk.rest.model.PutObjectRequest;
import com.zoho.stratus.sdk.rest.model.PutObjectResponse;
import com.zoho.stratus.sdk.rest.model.StratusObject;
import com.zoho.stratus.sdk.utils.Attributes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/* Stand-in for the object-store (Stratus) SDK, which cannot be had: objects are kept as files under a local folder (see StratusStorage). */

/**
 * A region's store: object key of bucket b is the file <stratus.home>/<region>/b/<key> (-Dstratus.home, default
 * <server.home>/stratus). An object put with a TTL records its expiry under <region>/.expiry/b/<key> and is gone
 * once it has passed. Each request is handed to the signer first, as the service would get it.
 */
public class StratusStorage
{
	private final Path root;
	private final Signer signer;

	StratusStorage(Region region, Signer signer)
	{
		this.root = Paths.get(System.getProperty("stratus.home", System.getProperty("server.home", ".") + File.separator + "stratus"), region.name());
		this.signer = signer;
	}

	private Path file(ObjectRequest request)
	{
		if(signer != null)
		{
			signer.sign(new Request(), new Attributes());
		}
		if(request.bucketName() == null || request.bucketName().contains("..") || (request.key() != null && request.key().contains("..")))
		{
			throw new StratusServiceException(400, "invalid bucket or key");
		}
		return root.resolve(request.bucketName()).resolve(request.key() == null ? "" : request.key()).normalize();
	}

	private Path expiry(Path file)
	{
		return root.resolve(".expiry").resolve(root.relativize(file));
	}

	private boolean exists(Path file) throws IOException
	{
		if(Files.isRegularFile(expiry(file)) && Long.parseLong(Files.readString(expiry(file)).trim()) < System.currentTimeMillis())
		{
			Files.deleteIfExists(file);
			Files.deleteIfExists(expiry(file));
		}
		return Files.isRegularFile(file);
	}

	public StratusObject getObject(GetObjectRequest request) throws IOException
	{
		Path file = file(request);
		if(!exists(file))
		{
			throw new StratusServiceException(404, "no such object " + request.key());
		}
		return new StratusObject(request.key(), new ContentInputStream(Files.newInputStream(file)));
	}

	public Optional<StratusObject> headObject(HeadObjectRequest request) throws IOException
	{
		return exists(file(request)) ? Optional.of(new StratusObject(request.key(), null)) : Optional.empty();
	}

	public PutObjectResponse putObject(PutObjectRequest request) throws IOException
	{
		Path file = file(request);
		if(exists(file) && !request.isReplaceExisting())
		{
			throw new StratusServiceException(409, "object exists " + request.key());
		}
		Files.createDirectories(file.getParent());
		try(InputStream in = request.getContentFile() != null ? Files.newInputStream(request.getContentFile().toPath()) : request.getContentStream())
		{
			Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
		}
		Files.deleteIfExists(expiry(file));
		if(request.getTtl() > 0)
		{
			Files.createDirectories(expiry(file).getParent());
			Files.writeString(expiry(file), String.valueOf(System.currentTimeMillis() + request.getTtl() * 1000));
		}
		return new PutObjectResponse(200);
	}

	public void deleteObject(DeleteObjectRequest request) throws IOException
	{
		Path file = file(request);
		if(!exists(file))
		{
			throw new StratusServiceException(404, "no such object " + request.key());
		}
		Files.delete(file);
		Files.deleteIfExists(expiry(file));
	}

	public void deleteObjects(DeleteObjectsRequest request) throws IOException
	{
		for(ObjectSummary summary : list(request).getContents())
		{
			Path file = root.resolve(request.bucketName()).resolve(summary.getKey());
			Files.delete(file);
			Files.deleteIfExists(expiry(file));
		}
	}

	public ObjectListing listObjects(ListObjectsRequest request) throws IOException
	{
		return list(request);
	}

	private ObjectListing list(ObjectRequest request) throws IOException
	{
		Path bucket = file(request);
		List<ObjectSummary> contents = new ArrayList<ObjectSummary>();
		if(Files.isDirectory(bucket))
		{
			try(Stream<Path> files = Files.walk(bucket))
			{
				for(Path file : (Iterable<Path>) files::iterator)
				{
					String key = bucket.relativize(file).toString().replace(File.separatorChar, '/');
					if(key.startsWith(request.prefix() == null ? "" : request.prefix()) && exists(file))
					{
						contents.add(new ObjectSummary(key, Files.size(file)));
					}
				}
			}
		}
		return new ObjectListing(contents);
	}

	public void close()
	{
	}
}
