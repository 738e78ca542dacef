// Does the host platform's part: runs each named upgrade service and prints its result.
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class UpgradeRunner {

    public static void main(String[] args) throws Exception {
        for (String className : args) {
            IUpgradeService service = (IUpgradeService) Class.forName(className).getDeclaredConstructor().newInstance();
            UpgradeResult result = service.beforeExecuteSqlWithResult(null, null, null, null);
            System.out.println(className + ": success=" + result.isSuccess() + ", log=" + result.getLog() + ", errorInfo=" + result.getErrorInfo());
        }
    }
}
