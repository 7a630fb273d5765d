package net.zenvevik.android.net.webrequest.caching;

import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;

/**
 * One stored reply of WebRequest, keyed by URL, method and params, served until it expires.
 */
@Model(TableName = "cached_requests")
public class CachedRequest {

    @Id(Name = "id")
    public long id;

    @Field(Name = "request_url")
    public String requestUrl;

    @Field(Name = "method")
    public String method;

    @Field(Name = "params")
    public String params;

    @Field(Name = "response_code")
    public int responseCode;

    @Field(Name = "response_content")
    public String responseContent;

    @Field(Name = "expires")
    public long expires;
}
