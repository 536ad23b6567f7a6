package datagen;

import java.io.File;

/**
 * The data program: writes every data file and placeholder image the game reads into the folder it is given
 * (src/main/resources/bin). Run from the project root:
 *   javac -d target/datagen tools/datagen/*.java && java -cp target/datagen datagen.Main src/main/resources/bin
 */
public class Main {
    public static void main(String[] args) throws Exception {
        File binDir = new File(args.length > 0 ? args[0] : "src/main/resources/bin");
        binDir.mkdirs();
        Models.write(binDir);
        Levels.write(binDir);
        Texts.write(binDir);
    }
}
