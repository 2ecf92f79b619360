/*
 * Pins down the equality CellValue uses to match article list cells with their columns. Cells
 * built on a column match on the column alone, whatever their value or type. String-keyed cells
 * match on their second argument. Pricing line cells match on level, counter and name, and the
 * header cell of a line keeps that match.
 */
package egr.eai.ws.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import egr.eai.basket.DescrType;
import egr.eai.basket.pricing.LineType;
import egr.eai.basket.pricing.PricingProcedureLine;
import egr.eai.ws.plugins.excel.model.ArticleColumn;
import egr.eai.ws.plugins.excel.model.CellValue;
import egr.eai.ws.plugins.excel.model.CellValue.CellType;
import egr.generic.LanguageList;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The keys by which article list cells find their columns.
 */
class CellValueTest {

    /**
     * Builds the cell of a text pricing line with an English name. The line is wrapped with a
     * second cell keyed "10" and the language list "en", so only level, counter and name differ
     * between calls.
     */
    private static CellValue<String> lineBreak(int level, int counter, String name) {
        PricingProcedureLine line = new PricingProcedureLine();
        line.level = level;
        line.counter = counter;
        line.type = LineType.Text;
        line.name = Map.of("en", name);
        return CellValue.from(line, CellValue.from("", "10", "Short", DescrType.Short), new LanguageList("en"));
    }

    @Test
    void cellsMatchByColumnThenColumnIdThenLevelCounterPartAndName() {
        assertEquals(CellValue.from(1.0, CellType.NUMBER, ArticleColumn.QUANTITY), CellValue.from("", CellType.TEXT, ArticleColumn.QUANTITY));
        assertNotEquals(CellValue.from(1.0, CellType.NUMBER, ArticleColumn.QUANTITY), CellValue.from(1.0, CellType.NUMBER, ArticleColumn.ID));
        assertEquals(CellValue.from("a", "QUOTE_10", "x", DescrType.Short), CellValue.from("b", "QUOTE_10", "y", DescrType.Long));
        assertEquals(lineBreak(50, 0, "Sales"), lineBreak(50, 0, "Sales"));
        assertNotEquals(lineBreak(50, 0, "Sales"), lineBreak(50, 0, "Purchase"));
        assertNotEquals(lineBreak(50, 0, "Sales"), lineBreak(5, 0, "Sales"));
        // The header value joins level, counter and name as level_counter-name, so 50, 0 and Sales
        // give 50_0-Sales.
        CellValue<String> header = lineBreak(50, 0, "Sales").toHeader();
        assertEquals("50_0-Sales", header.getValue());
        assertEquals(lineBreak(50, 0, "Sales"), header);
        // EMPTY equals no cell, not even itself.
        assertEquals(List.of(false, false), List.of(CellValue.EMPTY.equals(CellValue.EMPTY), CellValue.EMPTY.equals(header)));
    }
}
