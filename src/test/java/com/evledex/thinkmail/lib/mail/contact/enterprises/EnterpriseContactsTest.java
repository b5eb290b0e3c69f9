/*
 * Exercises the enterprise address-book clients against the AddressBookServer held by ContactsEnv,
 * which also supplies the app and a logged-in account. setUp builds a small tree: Sales under root
 * id 0, Sales North under Sales, and Alice Wang in Sales. Each client reports through a callback;
 * the tests store its argument, or "failed", in a one-element array, and ContactsEnv.await polls
 * until the slot is set. The company-tab test syncs users, organizations and then users again
 * before it reads the stored rows through CompanyContactDBManager.
 */
package com.evledex.thinkmail.lib.mail.contact.enterprises;

import static org.junit.Assert.assertEquals;

import com.evledex.thinkmail.lib.manager.CompanyContactDBManager;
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

/** C2 the enterprise address book (company tab and OA variant) and C6 the server search, against the address-book stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseContactsTest {
    private ContactsEnv env;
    /**
     * Kept so that tests can query by its server-assigned id.
     */
    private AddressBookServer.Dept sales;

    @Before
    public void setUp() throws Exception {
        env = new ContactsEnv();
        env.login();
        // Parent id "0" makes Sales a top-level department.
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
        // null means no answer yet, the string "failed" means failure, and anything else is the
        // result object.
        final Object[] got = new Object[1];
        OAContactDeptAndUserControl control = new OAContactDeptAndUserControl(env.app, env.account,
                new OAContactDeptAndUserControl.OAContactLoadListener() {
                    public void requestSucceed(Object object) { got[0] = object; }
                    public void requestFailed() { got[0] = "failed"; }
                });
        // Asks for the children of sales with first argument 1; the bean holds one sub-department
        // and one user.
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
        // Searches for "alice" with arguments 20 and 1; exactly one user matches.
        control.requestSearchAddrUser(20, "alice", 1);
        ContactsEnv.await(() -> got[0] != null);
        List<ContactUserInfo> users = (List<ContactUserInfo>) got[0];
        assertEquals(1, users.size());
        assertEquals("Alice Wang", users.get(0).getFirstName());
        // getPosition returns the user's department name, Sales, not the Manager title given to
        // addUser.
        assertEquals("Sales", users.get(0).getPosition());
    }

    /**
     * Runs ContactUserManager.login for the given corporation id, which is null in the first call,
     * and returns "ok" or "failed" once the listener answers.
     */
    private String sync(String corpId) throws Exception {
        final String[] r = new String[1];
        new ContactUserManager(env.app, env.account, new ContactUserManager.ContactUserManagerListener() {
            public void startLoad() { }
            public void requestProgress(int count) { }
            public void requestSucceed() { r[0] = "ok"; }
            public void requestFailed() { r[0] = "failed"; }
        }).login(env.account, corpId);
        ContactsEnv.await(() -> r[0] != null);
        return r[0];
    }

    @Test
    public void companyTabStoresCompaniesDepartmentsAndTheirUsers() throws Exception {
        // Order: users without a corporation, then the organizations of CORP_ID, then the users of
        // CORP_ID; the database checks below read what these calls stored.
        assertEquals("ok", sync(null));
        final String[] org = new String[1];
        new ContactOrganizationManager(env.app, env.account, new ContactOrganizationManager.ContactOrganizationManagerListener() {
            public void requestProgress(int current) { }
            public void requestSucceed() { org[0] = "ok"; }
            public void requestFailed() { org[0] = "failed"; }
        }).updateContactInfo(AddressBookServer.CORP_ID);
        ContactsEnv.await(() -> org[0] != null);
        assertEquals("ok", sync(AddressBookServer.CORP_ID));
        final CompanyContactDBManager db = new CompanyContactDBManager(env.app, env.account);
        assertEquals("Sales North", db.getOrganizationsByParentId(AddressBookServer.CORP_ID, sales.id, ContactsEnv.EMAIL).get(0).getName());
        // The user list is polled until it is non-empty, and only then is the first user's e-mail
        // checked.
        ContactsEnv.await(() -> !db.getUserListByOid(AddressBookServer.CORP_ID, sales.id, "Sales", ContactsEnv.EMAIL).isEmpty());
        assertEquals("alice@corp.example", db.getUserListByOid(AddressBookServer.CORP_ID, sales.id, "Sales", ContactsEnv.EMAIL).get(0).getEmail());
    }
}
