package net.evdavex.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A name found for a looked-up number.
 */
public class Contact {
    public String user_id;
    public String name;

    /**
     * Reads a JSON array of objects with "user_id" and "name". Returns null when the string is not
     * such an array.
     */
    public static List<Contact> PareseToUsersList(String usersStr) {
        try {
            JSONArray usersArray = new JSONArray(usersStr);
            List<Contact> usersList = new ArrayList<Contact>();
            for (int i = 0; i < usersArray.length(); i++) {
                JSONObject userObject = usersArray.getJSONObject(i);
                Contact contact = new Contact();
                contact.user_id = userObject.getString("user_id");
                contact.name = userObject.getString("name");
                usersList.add(contact);
            }
            return usersList;
        } catch (JSONException e) {
            return null;
        }
    }
}
