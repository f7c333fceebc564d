/*
 * Feeds hand-built export XML through TestData.parse and checks the rows it yields. It covers
 * signature verification of plain and encoded transactions and reports, decoding of encoded
 * fields, the sequence analysis and the abort on malformed XML. One EC key pair, made once before
 * all tests, signs every block. Its self-signed certificate goes into the timParams element at the
 * start of each verified document. Signed bytes are built with the TLV helpers from the same
 * values that appear in the XML, so a result of ok means the handler rebuilt exactly those bytes.
 */
package DorteZo;

import static DorteZo.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

import tables.PrintableTransaction;
import tables.SequenceAnalysis;

class SAXHandlerTest {
    /**
     * Shared by all tests; set once in makeTim before any test runs.
     */
    static KeyPair tim;
    static String timParams;
    /**
     * TLV bytes carrying the values T1 and 7, spliced into every signed block and encoded response
     * so they match the identifiers in the XML and in timParams.
     */
    static final byte[] TIM_TLV = cat(tlv(0xC4, ascii("T1")), tlv(0xC5, num(7)));
    /**
     * Item bytes for quantity 2, name Kaffee and price 250; plain transactions sign only their
     * SHA-1 hash, while the encoded test also sends these bytes base64 as the item list.
     */
    static final byte[] ITEMS = cat(tlv(0xA0, ascii("2")), tlv(0xA2, ascii("Kaffee")), tlv(0xB1, bcd("250")));

    @BeforeAll
    static void makeTim() throws Exception {
        tim = ecKey();
        X509Certificate cert = certificate("CN=Test TIM", tim.getPublic(), "CN=Test TIM", tim.getPrivate(), null);
        // The certificate is self-signed, with issuer and subject both CN=Test TIM; tpId and
        // tpIdNo must equal the T1 and 7 used by the transactions.
        timParams = TestData.timParams("T1", "7", cert);
    }

    /**
     * Builds one transaction element with a fixed date, time, item and VAT container, varying only
     * nr, the operatorId fragment (which may be empty) and the hex signature; the item and amounts
     * equal ITEMS and the container bytes signed in the tests.
     */
    static String transaction(String nr, String operator, String sig) {
        return "<transaction><tpId>T1</tpId><tpIdNo>7</tpIdNo><date>20261201</date><time>0930</time>" + operator
                + "<seqNoTransaction>" + nr + "</seqNoTransaction><itemList><item><qnt>2</qnt><name>Kaffee</name><price1>250</price1></item></itemList>"
                + "<containerVat1><turnover>500</turnover><vatRate>1900</vatRate></containerVat1><sig>" + sig + "</sig></transaction>";
    }

    @Test
    void transactionVerifiesOnlyUnchangedAndComplete() throws Exception {
        byte[] signed = cat(tlv(0xCD, bcd("20261201")), tlv(0xCE, bcd("0930")), TIM_TLV, tlv(0xC6, ascii("Fahrer 1")),
                tlv(0xC7, sha1(ITEMS)), tlv(0xCB, num(1)), tlv(0xE1, tlv(0xD8, bcd("500")), tlv(0xDB, bcd("1900"))));
        String t = transaction("1", "<operatorId>Fahrer 1</operatorId>", hex(sign(signed, tim.getPrivate())));
        // Four copies of one signed transaction: unchanged; price raised to 260 so the item hash
        // no longer matches; operatorId removed although the signature covers it; and the operator
        // text split by a character reference, which is the same text once put together.
        List<PrintableTransaction> rows = parse("<export>" + timParams + t + t.replace("<price1>250", "<price1>260")
                + t.replace("<operatorId>Fahrer 1</operatorId>", "") + t.replace("Fahrer 1<", "Fahrer&#32;1<") + "</export>");

        assertEquals("ok", rows.get(0).getVresult());
        assertEquals("Kaffee", rows.get(0).getItemList().get(0).getName());
        // Amounts are whole cents: 250 is shown as 2,50 and turnover 500 as 5,00.
        assertEquals("2,50", rows.get(0).getItemList().get(0).getPrice(0));
        assertEquals("5,00", rows.get(0).containerTurnover(0));
        assertEquals("error", rows.get(1).getVresult());
        assertEquals("error", rows.get(2).getVresult());
        assertEquals("ok", rows.get(3).getVresult());   // Text in mehreren Teilen geliefert
    }

    @Test
    void reportVerifies() throws Exception {
        // The signed container holds a third entry with value 0 that the XML does not give, so ok
        // here requires that entry to be present when the bytes are rebuilt.
        byte[] signed = cat(tlv(0xCD, bcd("20261231")), tlv(0xCE, bcd("2359")), tlv(0xC0, num(1)), TIM_TLV, tlv(0xCC, num(4)),
                tlv(0xD2, num(1)), tlv(0xD3, num(3)), tlv(0xE1, tlv(0xD8, bcd("500")), tlv(0xD9, bcd("0")), tlv(0xDB, bcd("1900"))));
        String report = "<report><tpId>T1</tpId><tpIdNo>7</tpIdNo><date>20261231</date><time>2359</time><lifeCycle>1</lifeCycle>"
                + "<seqNoReport>4</seqNoReport><seqNoTransactionFirst>1</seqNoTransactionFirst><seqNoTransactionLast>3</seqNoTransactionLast>"
                + "<containerVat1><turnover>500</turnover><vatRate>1900</vatRate></containerVat1><sig>" + hex(sign(signed, tim.getPrivate())) + "</sig></report>";

        // ein Fremdumsatz-Container nach einem Container mit Ueberlauf uebernimmt dessen Werte nicht
        signed = cat(tlv(0xCD, bcd("20261231")), tlv(0xCE, bcd("2359")), tlv(0xC0, num(1)), TIM_TLV, tlv(0xCC, num(5)), tlv(0xD2, num(1)),
                tlv(0xD3, num(3)), tlv(0xE1, tlv(0xD8, bcd("500")), tlv(0xD9, bcd("0")), tlv(0xDB, bcd("1900")), tlv(0xDD)), tlv(0xE7, tlv(0xD8, bcd("100")), tlv(0xDC, num(2))));
        // Same report with number 5, plus <overflow/> and a third-party container with turnover
        // 100 and cnt 2; it only verifies if both containers are rebuilt into the byte layout
        // signed above.
        String report2 = "<report><tpId>T1</tpId><tpIdNo>7</tpIdNo><date>20261231</date><time>2359</time><lifeCycle>1</lifeCycle><seqNoReport>5</seqNoReport>"
                + "<seqNoTransactionFirst>1</seqNoTransactionFirst><seqNoTransactionLast>3</seqNoTransactionLast>"
                + "<containerVat1><turnover>500</turnover><vatRate>1900</vatRate><overflow/></containerVat1>"
                + "<containerThirdparty><turnover>100</turnover><cnt>2</cnt></containerThirdparty><sig>" + hex(sign(signed, tim.getPrivate())) + "</sig></report>";

        List<PrintableTransaction> rows = parse("<export>" + timParams + report + report2 + "</export>");
        assertEquals("R", rows.get(0).getType());
        assertEquals("ok", rows.get(0).getVresult());
        assertEquals("ok", rows.get(1).getVresult());
    }

    @Test
    void encodedTransactionAndReportVerifyAndDecode() throws Exception {
        byte[] container = tlv(0xE1, tlv(0xD8, bcd("500")), tlv(0xDB, bcd("1900")));
        // The request container has an extra entry with value 80 that is not part of the signed
        // bytes; the expected ok shows it does not enter the checked data.
        byte[] request = cat(tlv(0xCD, bcd("20261201")), tlv(0xCE, bcd("0930")), tlv(0xC6, ascii("Fahrer 1")), tlv(0xC7, sha1(ITEMS)),
                tlv(0xE1, tlv(0xD8, bcd("500")), tlv(0xDB, bcd("1900")), tlv(0xDA, bcd("80"))));
        byte[] signed = cat(tlv(0xCD, bcd("20261201")), tlv(0xCE, bcd("0930")), TIM_TLV, tlv(0xC6, ascii("Fahrer 1")),
                tlv(0xC7, sha1(ITEMS)), tlv(0xCB, num(2)), container);
        // The response supplies the TIM identifiers, sequence number 2 and the raw r||s signature;
        // the row is expected to combine these with the request fields.
        byte[] response = cat(TIM_TLV, tlv(0xCB, num(2)), tlv(0x9E, sign(signed, tim.getPrivate())));
        String te = "<transactionEncoded><itemListEncoded profile=\"P1\">" + base64(ITEMS) + "</itemListEncoded><transactionRequest>"
                + base64(request) + "</transactionRequest><transactionResponse>" + base64(response) + "</transactionResponse></transactionEncoded>";

        byte[] rContainer = tlv(0xE1, tlv(0xD8, bcd("500")), tlv(0xD9, bcd("0")), tlv(0xDB, bcd("1900")));
        request = cat(tlv(0xCD, bcd("20261231")), tlv(0xCE, bcd("2359")), tlv(0xC0, num(1)), tlv(0xCC, num(5)), tlv(0xD2, num(1)), tlv(0xD3, num(2)),
                tlv(0xE1, tlv(0xD8, bcd("500")), tlv(0xD9, bcd("0")), tlv(0xDB, bcd("1900")), tlv(0xDA, bcd("80"))));
        signed = cat(tlv(0xCD, bcd("20261231")), tlv(0xCE, bcd("2359")), tlv(0xC0, num(1)), TIM_TLV, tlv(0xCC, num(5)),
                tlv(0xD2, num(1)), tlv(0xD3, num(2)), rContainer);
        // Unlike the transaction response, this one carries no sequence number, so report number 5
        // can only come from the request.
        response = cat(TIM_TLV, tlv(0x9E, sign(signed, tim.getPrivate())));
        String re = "<reportEncoded><reportRequest>" + base64(request) + "</reportRequest><reportResponse>" + base64(response)
                + "</reportResponse></reportEncoded>";

        List<PrintableTransaction> rows = parse("<export>" + timParams + te + re + "</export>");
        PrintableTransaction t = rows.get(0);
        assertEquals("ok", t.getVresult());
        assertEquals("Te", t.getType());
        assertEquals(LocalDate.of(2026, 12, 1), t.getDate());
        assertEquals("09:30", t.getTime());
        assertEquals("Fahrer 1", t.getOperatorId());
        assertEquals("T1", t.getTpId());
        assertEquals("7", t.getTpIdNo());
        assertEquals("2", t.getStrSeqNoTransaction());
        assertEquals("P1", t.getProfile());
        assertEquals("5,00", t.containerTurnover(0));
        // vatRate 1900 is shown as 19,00%, with two implied decimals.
        assertEquals("19,00%", t.containerVatRate(0));
        assertEquals("Kaffee", t.getItemList().get(0).getName());
        assertEquals("2", t.getItemList().get(0).getQnt());
        assertEquals("2,50", t.getItemList().get(0).getPrice(0));

        PrintableTransaction r = rows.get(1);
        assertEquals("ok", r.getVresult());
        assertEquals("Re", r.getType());
        assertEquals("5", r.getStrSeqNoReport());
        assertEquals("T1", r.getTpId());
        assertEquals("5,00", r.containerTurnover(0));
        // An encoded report has no item list, so it yields no item rows.
        assertTrue(r.getItemList().isEmpty());
    }

    @Test
    void analysisMarksGapAndDoubledNumber() throws Exception {
        String op = "<operatorId>Fahrer 1</operatorId>";
        // No timParams and dummy signatures "00": only the numbering 1, 4, 4 matters here, not
        // verification.
        List<PrintableTransaction> rows = SequenceAnalysis.analyse(parse("<export>" + transaction("1", op, "00") + transaction("4", op, "00")
                + transaction("4", op, "00") + "</export>"));

        // The analysis inserts rows 2 and 3 for the gap, keeps both 4s and orders all rows by
        // number.
        assertEquals(List.of("1", "2", "3", "4", "4"), rows.stream().map(PrintableTransaction::getStrSeqNoTransaction).toList());
        assertEquals("fehlt", rows.get(1).getVresult());
        assertEquals("fehlt", rows.get(2).getVresult());
        assertEquals(0, rows.get(0).getDoubleSeqNr());
        // Each row of a repeated number carries how often that number occurs, here 2; a number
        // seen once has 0.
        assertEquals(2, rows.get(3).getDoubleSeqNr());
        assertEquals(2, rows.get(4).getDoubleSeqNr());
    }

    @Test
    void malformedXmlEndsParse() {
        // The transaction is never closed before </export>, so the parser fails; the expected
        // cause is SaxStarter.BreakParsingException.
        SAXException e = assertThrows(SAXException.class, () -> parse("<export><transaction><date>20261201</date></export>"));
        assertInstanceOf(SaxStarter.BreakParsingException.class, e.getCause());
    }
}
