/*
 * Keeps a System.exit that comes from the app's own code from ending the JVM: the call throws a
 * SecurityException instead, and the status is kept. Other exits, the test runner's, go through.
 */
package tpms.standin;

import java.security.Permission;

public final class ExitGuard extends SecurityManager {

    public static volatile Integer lastStatus;

    static void install() {
        if (!(System.getSecurityManager() instanceof ExitGuard)) {
            System.setSecurityManager(new ExitGuard());
        }
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }

    @Override
    public void checkExit(int status) {
        for (Class<?> c : getClassContext()) {
            String name = c.getName();
            if (name.startsWith("com.torlator.") || name.startsWith("com.jalretra.")
                    || name.startsWith("cn.zenmerel.")) {
                lastStatus = status;
                throw new SecurityException("System.exit(" + status + ") from " + name);
            }
        }
    }
}
