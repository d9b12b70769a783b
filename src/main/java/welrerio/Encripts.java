package welrerio;

import java.security.SecureRandom;

public class Encripts {

    // letters and digits only: the password goes into XML and into NokiaGpon's '#'/':' attributes
    final static String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    // Returns a newly generated 8 character password
    public String PwdEncripts() {
        SecureRandom random = new SecureRandom();
        StringBuilder pwd = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            pwd.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return pwd.toString();
    }
}
