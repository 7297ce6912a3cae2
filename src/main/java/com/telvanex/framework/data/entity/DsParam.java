package com.telvanex.framework.data.entity;

import android.text.TextUtils;
import android.view.View;

import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Datasource;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request to the HTTP API: the form parameters, and optionally the data source item, the url,
 * the file to upload and the click and view that the upload result is bound back to. Built by
 * {@link Factory}, which interactors take as a {@link Creator}.
 */
public class DsParam {

    private final Map<String, Object> params;
    private final Datasource.Item dsItem;
    private final String url;
    private final File file;
    private final Click click;
    private final View view;

    private DsParam(Factory factory) {
        this.params = Collections.unmodifiableMap(new TreeMap<String, Object>(factory.params));
        this.dsItem = factory.dsItem;
        this.url = factory.url;
        this.file = factory.file;
        this.click = factory.click;
        this.view = factory.view;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Datasource.Item getDsItem() {
        return dsItem;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public Click getClick() {
        return click;
    }

    public View getView() {
        return view;
    }

    /**
     * A request made for a signed-in user carries that user's openid; only such a request is sent
     * back to the login screen when the server answers that the session has expired.
     */
    public boolean isNeedLogin() {
        Object openId = params.get("openid");
        return openId != null && !TextUtils.isEmpty(openId.toString());
    }

    /**
     * The url and the parameters, sorted by name; the data cache keys entries by this text.
     */
    @Override
    public String toString() {
        return (url == null ? "" : url) + params.toString();
    }

    public static class Factory implements Creator<DsParam> {

        private final Map<String, Object> params = new TreeMap<String, Object>();
        private Datasource.Item dsItem;
        private String url;
        private File file;
        private Click click;
        private View view;

        public Factory() {
        }

        public Factory(Datasource.Item dsItem) {
            this.dsItem = dsItem;
        }

        public Factory(String url) {
            this.url = url;
        }

        public Factory(File file) {
            this.file = file;
        }

        public Factory(File file, Click click, View view) {
            this.file = file;
            this.click = click;
            this.view = view;
        }

        public Factory add(String name, Object value) {
            params.put(name, value);
            return this;
        }

        @Override
        public DsParam create() {
            return new DsParam(this);
        }
    }
}
