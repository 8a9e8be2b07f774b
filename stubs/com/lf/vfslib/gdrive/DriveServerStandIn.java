/*
 * Requests from the Drive client are answered in memory under a lock on this object: metadata is
 * kept in one map by id, content bytes in another, and each resumable upload is buffered under its
 * target file id until the Content-Range total is reached.
 */
package com.lf.vfslib.gdrive;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * A stand-in for the Google Drive API v2 server, for tests only. It is the HttpTransport of the
 * Drive client, so the client's requests never leave the process: they are answered here from an
 * in-memory tree of files and folders. It answers only the requests DriveFile makes: files.list by
 * parent (and title), files.get (metadata, or content with alt=media), files.insert of metadata,
 * files.update of metadata (title, parents, modifiedDate with setModifiedDate) or of content by
 * resumable upload, files.trash and files.delete. Every request must carry the given access token.
 */
public class DriveServerStandIn extends HttpTransport
{
  static final String FOLDER = "application/vnd.google-apps.folder";
  private static final JsonFactory JSON = GsonFactory.getDefaultInstance();

  private final String token;
  private final Map<String, File> files = new LinkedHashMap<String, File>();
  private final Map<String, byte[]> contents = new LinkedHashMap<String, byte[]>();
  // resumable uploads in progress, keyed by the id of the file they replace
  private final Map<String, ByteArrayOutputStream> uploads = new LinkedHashMap<String, ByteArrayOutputStream>();
  private int lastId = 0;

  public DriveServerStandIn(String token)
  {
    this.token = token;
    this.files.put("root", new File().setId("root").setTitle("My Drive").setMimeType(FOLDER)
                                     .setModifiedDate(new DateTime(System.currentTimeMillis()))
                                     .setLabels(new File.Labels().setTrashed(false)));
  }

  @Override
  protected LowLevelHttpRequest buildRequest(final String method, final String url)
  {
    return new MockLowLevelHttpRequest(url)
    {
      @Override
      public LowLevelHttpResponse execute() throws IOException
      {
        synchronized (DriveServerStandIn.this)
        {
          return answer(method, this);
        }
      }
    };
  }

  private MockLowLevelHttpResponse answer(String method, MockLowLevelHttpRequest request) throws IOException
  {
    if (!("Bearer " + this.token).equals(request.getFirstHeaderValue("Authorization")))
      return new MockLowLevelHttpResponse().setStatusCode(401);

    GenericUrl url = new GenericUrl(request.getUrl());
    List<String> path = url.getPathParts();
    int at = path.indexOf("files");
    String id = (path.size() > at + 1) ? path.get(at + 1) : null;
    File file = (id != null) ? this.files.get(id) : null;
    if (id != null && file == null)
      return new MockLowLevelHttpResponse().setStatusCode(404);
    byte[] body = body(request);

    if (id == null && method.equals("GET"))
      return json(new FileList().setItems(list((String) url.getFirst("q"))));
    if (id == null && method.equals("POST"))
    {
      File created = JSON.fromString(new String(body, StandardCharsets.UTF_8), File.class);
      // Drive also fills server-side fields such as createdDate on insert, while here a new file
      // gets only an id, labels, modifiedDate, a root parent if none was given, and fileSize.
      created.setId("f" + (++this.lastId)).setLabels(new File.Labels().setTrashed(false))
             .setModifiedDate(new DateTime(System.currentTimeMillis()));
      if (created.getParents() == null)
        created.setParents(List.of(new ParentReference().setId("root")));
      if (!FOLDER.equals(created.getMimeType()))
        store(created, new byte[0]);
      this.files.put(created.getId(), created);
      return json(created);
    }
    if (method.equals("GET"))
      return "media".equals(url.getFirst("alt")) ? new MockLowLevelHttpResponse().setContent(this.contents.get(id)) : json(file);
    if (method.equals("DELETE"))
    {
      this.files.remove(id);
      this.contents.remove(id);
      return new MockLowLevelHttpResponse().setStatusCode(204);
    }
    if (method.equals("POST") && path.get(path.size() - 1).equals("trash"))
    {
      file.getLabels().setTrashed(true);
      return json(file);
    }
    // A PATCH request, which Drive v2 serves as files.patch, gets a 400 here, as does any other
    // method not handled above.
    if (!method.equals("PUT"))
      return new MockLowLevelHttpResponse().setStatusCode(400);

    if ("resumable".equals(url.getFirst("uploadType")) && url.getFirst("upload_id") == null)
    {
      // starts an upload: the content follows in chunks to the returned location
      this.uploads.put(id, new ByteArrayOutputStream());
      return new MockLowLevelHttpResponse().addHeader("Location", request.getUrl() + "&upload_id=" + id);
    }
    if (url.getFirst("upload_id") != null)
    {
      // a chunk, with a Content-Range of "bytes first-last/total" or "bytes */total"
      ByteArrayOutputStream upload = this.uploads.get(id);
      upload.write(body);
      String total = request.getFirstHeaderValue("Content-Range").replaceAll(".*/", "");
      if (total.equals("*") || upload.size() < Long.parseLong(total))
        return new MockLowLevelHttpResponse().setStatusCode(308).addHeader("Range", "bytes=0-" + (upload.size() - 1));
      this.uploads.remove(id);
      store(file, upload.toByteArray());
      return json(file.setModifiedDate(new DateTime(System.currentTimeMillis())));
    }

    File change = JSON.fromString(new String(body, StandardCharsets.UTF_8), File.class);
    if (change.getTitle() != null)
      file.setTitle(change.getTitle());
    if (change.getParents() != null)
      file.setParents(change.getParents());
    boolean keepDate = "true".equals(String.valueOf(url.getFirst("setModifiedDate"))) && change.getModifiedDate() != null;
    file.setModifiedDate(keepDate ? change.getModifiedDate() : new DateTime(System.currentTimeMillis()));
    return json(file);
  }

  // answers a query of the form "'<parent id>' in parents [and trashed = false] [and title = '<title>']"
  private List<File> list(String q)
  {
    // A query with no "in parents" clause matches no file here, whereas Drive then searches all
    // files; query terms other than the three named above are ignored rather than applied.
    Matcher parent = Pattern.compile("'([^']*)' in parents").matcher(q);
    Matcher title = Pattern.compile("title = '((?:[^'\\\\]|\\\\.)*)'").matcher(q);
    String parentId = parent.find() ? parent.group(1) : null;
    String wanted = title.find() ? title.group(1).replaceAll("\\\\(.)", "$1") : null;
    List<File> items = new ArrayList<File>();
    for (File file : this.files.values())
    {
      if (q.contains("trashed = false") && file.getLabels().getTrashed())
        continue;
      if (wanted != null && !wanted.equals(file.getTitle()))
        continue;
      if (file.getParents() != null && file.getParents().stream().anyMatch(p -> p.getId().equals(parentId)))
        items.add(file);
    }
    return items;
  }

  private void store(File file, byte[] content)
  {
    this.contents.put(file.getId(), content);
    file.setFileSize(Long.valueOf(content.length));
  }

  private static byte[] body(MockLowLevelHttpRequest request) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (request.getStreamingContent() != null)
      request.getStreamingContent().writeTo(out);
    InputStream in = new ByteArrayInputStream(out.toByteArray());
    if ("gzip".equals(request.getContentEncoding()))
      in = new GZIPInputStream(in);
    return in.readAllBytes();
  }

  private static MockLowLevelHttpResponse json(Object data) throws IOException
  {
    return new MockLowLevelHttpResponse().setContentType("application/json; charset=UTF-8")
                                         .setContent(JSON.toString(data));
  }
}
