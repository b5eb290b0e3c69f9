package com.evledex.thinkmail.lib.mail.contact.enterprises;

import static org.junit.Assert.assertEquals;

import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.OAContactDeptAndUserBean;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.addressbook.AddressBookServer;
import standin.addressbook.ContactsEnv;

/** C2 the enterprise address book and C6 the server search, against the address-book stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseContactsTest {
    private ContactsEnv env;
    private AddressBookServer.Dept sales;

    @Before
    public void setUp() throws Exception {
        env = new ContactsEnv();
        LibCommon.saveLoginStringValue(env.app, ContactsEnv.EMAIL, "sid1,RMKEY=sid1,,1");
        sales = env.server.addDept("0", "Sales");
        env.server.addDept(sales.id, "Sales North");
        env.server.addUser(sales.id, "Alice Wang", "alice@corp.example", "13800000001", "Manager");
    }

    @After
    public void tearDown() {
        env.close();
    }

    @Test
    public void companyThenDepartmentListsSubDepartmentsAndUsers() throws Exception {
        final Object[] got = new Object[1];
        OAContactDeptAndUserControl control = new OAContactDeptAndUserControl(env.app, env.account,
                new OAContactDeptAndUserControl.OAContactLoadListener() {
                    public void requestSucceed(Object object) { got[0] = object; }
                    public void requestFailed() { got[0] = "failed"; }
                });
        control.requestListSmapDeptAndUser(1, sales.id);
        ContactsEnv.await(() -> got[0] != null);
        OAContactDeptAndUserBean bean = (OAContactDeptAndUserBean) got[0];
        assertEquals("Sales North", bean.getDeptList().get(0).getName());
        assertEquals("alice@corp.example", bean.getUserList().get(0).getEmail());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void serverSearchFindsTheUserWithItsDepartment() throws Exception {
        final Object[] got = new Object[1];
        OAContactSearchUserControl control = new OAContactSearchUserControl(env.app, env.account,
                new OAContactSearchUserControl.OAContactSearchListener() {
                    public void requestSucceed(Object obj) { got[0] = obj; }
                    public void requestFailed() { got[0] = "failed"; }
                }, null);
        control.requestSearchAddrUser(20, "alice", 1);
        ContactsEnv.await(() -> got[0] != null);
        List<ContactUserInfo> users = (List<ContactUserInfo>) got[0];
        assertEquals(1, users.size());
        assertEquals("Alice Wang", users.get(0).getFirstName());
        assertEquals("Sales", users.get(0).getPosition());
    }
}
