import com.calmetia.plugin.api.Plugin;
import com.calmetia.plugin.api.StartPlugin;

import java.util.Arrays;

/**
 * 示例宿主：创建命令行第一个参数指定的插件类，并把其余参数交给 {@link StartPlugin#auto}。
 *
 * <pre>
 *   java -cp ... RunPlugin com.calmetia.plugin.my_scan.MyScanPlugin my-scan foo
 * </pre>
 */
public class RunPlugin {
    public static void main(String[] args) throws Exception {
        Plugin plugin = (Plugin) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        StartPlugin.auto(plugin, Arrays.copyOfRange(args, 1, args.length));
    }
}
