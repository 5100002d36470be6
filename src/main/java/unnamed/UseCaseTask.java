/*
 * Runs one use-case state change on a CameraHost: action 0 marks the named use case active, and
 * any other value resets it. Both paths log the change and store the given settings in the host's
 * registry before any session call.
 */
package unnamed;

import java.util.Map;

public final class UseCaseTask implements Runnable {
    /**
     * 0 selects the activate path; every other value takes the reset path.
     */
    public final int action;
    public final CameraHost host;
    public final String useCaseName;
    public final UseCaseSettings useCaseConfig;
    public final SessionSettings sessionConfig;

    public UseCaseTask(CameraHost host, String useCaseName, UseCaseSettings useCaseConfig, SessionSettings sessionConfig, int action) {
        this.action = action;
        this.host = host;
        this.useCaseName = useCaseName;
        this.useCaseConfig = useCaseConfig;
        this.sessionConfig = sessionConfig;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                CameraHost host = this.host;
                host.getClass();
                String useCaseName = this.useCaseName;
                host.log("Use case " + useCaseName + " ACTIVE");
                UseCaseRegistry cameraRepository = host.useCaseStates;
                UseCaseSettings useCaseConfig = this.useCaseConfig;
                SessionSettings sessionConfig = this.sessionConfig;
                Map map = cameraRepository.entries;
                // Looks the entry up by name and creates one from the given settings when none
                // exists, so activating an unknown use case still records it.
                UseCaseEntry cameraRepositoryTask = (UseCaseEntry) map.get(useCaseName);
                if(cameraRepositoryTask == null) {
                    cameraRepositoryTask = new UseCaseEntry(useCaseConfig, sessionConfig);
                    map.put(useCaseName, cameraRepositoryTask);
                }
                cameraRepositoryTask.active = true;
                cameraRepository.update(useCaseName, useCaseConfig, sessionConfig);
                host.updateSession();
                break;
            default:
                CameraHost host2 = this.host;
                String useCaseName2 = this.useCaseName;
                UseCaseSettings useCaseConfig2 = this.useCaseConfig;
                SessionSettings sessionConfig2 = this.sessionConfig;
                host2.getClass();
                host2.log("Use case " + useCaseName2 + " RESET");
                host2.useCaseStates.update(useCaseName2, useCaseConfig2, sessionConfig2);
                // Reset clears, rebuilds and then updates the session, in that order; if the
                // host's state is 4 afterwards, it is also reopened.
                host2.resetSession();
                host2.rebuildSession();
                host2.updateSession();
                if(host2.state == 4) {
                    host2.reopen();
                    return;
                }
                return;
        }
    }
}
