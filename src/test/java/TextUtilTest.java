import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TextUtilTest {

    // initApp exits when Trans.dat can't be read by testing the result with == "".
    @Test
    public void aMissingOrTooShortResourceReadsAsTheLiteralEmptyString() {
        TextUtil reader = new TextUtil();
        assertSame("", reader.readEncoded("/tdata/missing.dat"));
        assertSame("", reader.readEncodedSection("/tdata/missing.dat", 23, 15));
        assertSame("", reader.readEncodedSection("/tdata/Trans.dat", 500, 15));
    }
}
