/*
 * Holds the seven MudSite fields as an immutable value. The constructor rejects null strings, and
 * equality, hashing and toString are defined over all fields. AutoValue_MudSite extends this class
 * to add Parcelable support, and MudSite.MAPPER creates instances from cursor rows.
 */
package com.cymevo.muds.data.model;

abstract class $AutoValue_MudSite extends MudSite {

  private final long id;
  private final String title;
  private final String host;
  private final int port;
  private final String charset;
  private final String bbsUrl;
  private final boolean readonly;

  $AutoValue_MudSite(
      long id,
      String title,
      String host,
      int port,
      String charset,
      String bbsUrl,
      boolean readonly) {
    this.id = id;
    // title, host, charset and bbsUrl must be non-null: a null throws NullPointerException naming
    // that field before the object exists; id, port and readonly are primitives and need no check.
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (host == null) {
      throw new NullPointerException("Null host");
    }
    this.host = host;
    this.port = port;
    if (charset == null) {
      throw new NullPointerException("Null charset");
    }
    this.charset = charset;
    if (bbsUrl == null) {
      throw new NullPointerException("Null bbsUrl");
    }
    this.bbsUrl = bbsUrl;
    this.readonly = readonly;
  }

  @Override
  public long id() {
    return id;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String host() {
    return host;
  }

  @Override
  public int port() {
    return port;
  }

  @Override
  public String charset() {
    return charset;
  }

  @Override
  public String bbsUrl() {
    return bbsUrl;
  }

  @Override
  public boolean readonly() {
    return readonly;
  }

  @Override
  public String toString() {
    return "MudSite{"
        + "id=" + id + ", "
        + "title=" + title + ", "
        + "host=" + host + ", "
        + "port=" + port + ", "
        + "charset=" + charset + ", "
        + "bbsUrl=" + bbsUrl + ", "
        + "readonly=" + readonly
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the other object's accessors, so any MudSite with equal field values counts
    // as equal, not only instances of this class.
    if (o instanceof MudSite) {
      MudSite that = (MudSite) o;
      return (this.id == that.id())
           && (this.title.equals(that.title()))
           && (this.host.equals(that.host()))
           && (this.port == that.port())
           && (this.charset.equals(that.charset()))
           && (this.bbsUrl.equals(that.bbsUrl()))
           && (this.readonly == that.readonly());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // Each field is mixed in by multiplying by 1000003 and then XORing the field's hash, so
    // objects that are equal under equals always hash alike.
    h *= 1000003;
    // Folds the 64-bit id into the int; the compound ^= keeps the low 32 bits, e.g. id 2^32+3
    // gives 1 ^ (2^32+3) = 2^32+2, which contributes 2.
    h ^= (id >>> 32) ^ id;
    h *= 1000003;
    h ^= title.hashCode();
    h *= 1000003;
    h ^= host.hashCode();
    h *= 1000003;
    h ^= port;
    h *= 1000003;
    h ^= charset.hashCode();
    h *= 1000003;
    h ^= bbsUrl.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    h ^= readonly ? 1231 : 1237;
    return h;
  }

}
