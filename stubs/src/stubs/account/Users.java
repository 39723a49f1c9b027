/*
 * Stand-in support, not product code: the users that the sign-in stand-ins (Authing and the
 * account server) hold in memory, shared by both.
 */
package stubs.account;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Users {
  /** One account. role is "normal", "guest" or "cht"; metadata is the profile's user_metadata. */
  public static final class User {
    public final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    public String email;
    public String phone;
    public String username;
    public String password;
    public String nickname;
    public String role = "normal";
    public boolean emailVerified;
    public boolean idValidated;
    public int age;
    public final Map<String, Object> metadata = new LinkedHashMap<>();
    /** Verification mails the account server sent to this user. */
    public final List<String> mails = new CopyOnWriteArrayList<>();
  }

  private final List<User> users = new CopyOnWriteArrayList<>();

  /** Adds a user who signs in with the email (or phone) and password. */
  public User add(String email, String phone, String username, String password, String nickname) {
    User user = new User();
    user.email = email;
    user.phone = phone;
    user.username = username;
    user.password = password;
    user.nickname = nickname;
    users.add(user);
    return user;
  }

  public User byId(String id) {
    return find(u -> u.id.equals(id));
  }

  public User byEmail(String email) {
    return email == null ? null : find(u -> email.equalsIgnoreCase(u.email));
  }

  public User byPhone(String phone) {
    return phone == null ? null : find(u -> phone.equals(u.phone));
  }

  public User byUsername(String username) {
    return username == null ? null : find(u -> username.equalsIgnoreCase(u.username));
  }

  public List<User> all() {
    return new ArrayList<>(users);
  }

  private User find(java.util.function.Predicate<User> test) {
    for (User user : users) {
      if (test.test(user)) {
        return user;
      }
    }
    return null;
  }
}
