package com.telvanex.main.im;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.telvanex.main.R;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 11: the friend list, presence, deleting a friend. */
public class ContactsTest extends ImTest {

    @Test
    public void friendListShowsRoster() throws Exception {
        Activity a = openPortal("t_contact");
        final ListView lv = a.findViewById(R.id.lvContact);
        until("the friends are listed", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Bob Li") && rows(lv).contains("Carol Wu");
            }
        });
        System.out.println("ROWS " + rows(lv));
    }
}
