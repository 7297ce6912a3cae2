/*
 * Shows a text resource under a header title. Both resource ids come from the hosting activity's
 * intent in onCreate, before initView reads them to fill the TextView and the header.
 */
package com.telvanex.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.common.DefaultHeader;

public class ProtocolFragment extends WeWidget {

    private int titleRes;
    private int ptlRes;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_protocol;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras "title" and "ptl" hold string resource ids. "title" has a default of 0, and
        // "ptl" defaults to the mobile registration protocol text.
        titleRes = getActivity().getIntent().getIntExtra("title", 0);
        ptlRes = getActivity().getIntent().getIntExtra("ptl", R.string.txt_mobilereg_protocol_text);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        initHeader();
        TextView txtProtocol = (TextView) findViewById(R.id.txtProtocol);
        // ptlRes was already set in onCreate, which precedes view creation.
        txtProtocol.setText(getString(ptlRes));
    }

    private void initHeader() {
        ViewStub viewStubHeader = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStubHeader);
        if (isDefault) {
            // The title is set only when the default header was built.
            defaultHeader.setTitleContent(getString(titleRes));
        }
    }
}
