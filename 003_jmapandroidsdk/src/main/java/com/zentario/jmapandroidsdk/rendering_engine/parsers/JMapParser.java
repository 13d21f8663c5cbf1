/*
 * Turns an SVG map or icon string into Android shape drawables, sorted into groups, and reads the
 * SVG's CSS class rules into styles that are applied to those shapes; it also rewrites the colors
 * in an icon's style element. parseMap first re-serializes the XML with indentation and reads only
 * the style element into parsedMap.styles. It then cuts the text into one part per group with a
 * regex, parses the parts on a thread pool, and sorts the groups back into document order. Every
 * shape parser builds a Path, sample points, a Region and bounds; parseGroupElement then gives the
 * shape an id from a shared counter, applies the matching CssStyle and applies metadata and
 * transform attributes. Styles must be in parsedMap before shapes are parsed, because applyStyle
 * looks them up by class name; parseIcon instead parses the whole icon on the calling thread into
 * one group keyed by the given id.
 */
package com.zentario.jmapandroidsdk.rendering_engine.parsers;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.support.v4.graphics.PathParser;
import android.util.Xml;

import com.zentario.jmapandroidsdk.components.Amenity;
import com.zentario.jmapandroidsdk.components.BaseModel;
import com.zentario.jmapandroidsdk.components.PathType;
import com.zentario.jmapandroidsdk.rendering_engine.drawables.JShapeDrawable;
import com.zentario.jmapandroidsdk.styles.DefaultStyleManager;
import com.zentario.jmapandroidsdk.styles.JIconStyle;
import com.zentario.jmapandroidsdk.styles.JStyle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses JMap files from SVG.
 * This parser will parse styles and elements, to be drawn on a Canvas.
 */

public class JMapParser {
    // Nullable namespace for XMLPullParsers.
    private static final String NAMESPACE = null;
    /**
     * Static, so ids come from one sequence shared by every JMapParser instance in the process;
     * starting at 1 keeps assigned ids nonzero, which applyStyle checks before registering a
     * default style.
     */
    private static AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Group represents a logical collection of drawables.
     */
    public class Group {
        // This is the id of the group.
        // This is to be used for lookup purposes.
        public final String id;

        // List of drawables that are directly linked to this group.
        public final List<JShapeDrawable> drawables;

        // List of groups that are only linked to this group.
        public final List<Group> groups;

        /**
         * Only the parser creates groups; both lists start empty and are filled by the shape
         * parsers as elements are read.
         */
        private Group(String id) {
            this.id = id;
            drawables = new ArrayList<>();
            groups = new ArrayList<>();
        }
    }

    /**
     * Defines a CSS Style model for parsing;
     */
    public class CssStyle {
        // fill in hex color
        public String fill = null;

        // opacity value between 0 and 1
        public float fillOpacity = -1f;

        // stroke color in hex
        public String stroke = null;

        // stroke width
        public float strokeWidth = -1f;

        // opacity value between 0 and 1
        public float strokeOpacity = -1f;

        // stroke line join desc (miter, round or bevel)
        public String strokeLineJoin = null;

        // stroke miter limit
        public int strokeMiterLimit = -1;

        /**
         * Only fill is given here; every other field keeps its null or -1 value to mean "not set",
         * and applyStyle tests for that with != null or >= 0 before using it.
         */
        public CssStyle(String fill) {
            this.fill = fill;
        }
    }

    /**
     * Holds the results of every parse call on this parser; groups is a CopyOnWriteArrayList
     * because the worker threads in parseMap add to it concurrently.
     */
    public class ParsedMap {
        // List of groups of drawables.
        public List<Group> groups;

        // Map of css styles for drawables.
        public HashMap<String, CssStyle> styles;

        public ParsedMap(){
            groups = new CopyOnWriteArrayList<>();
            styles = new HashMap<String, CssStyle>();
        }
    }

    /**
     * Shared by parseMap, parseIcon and the style parsers: groups from each call are appended to
     * the same list, while a style element replaces the whole styles map.
     */
    public ParsedMap parsedMap = new ParsedMap();

    /**
     * Parses the XML map string and generates IDrawable objects for processed elements.
     *
     * @param asset the SVG map model string.
     */
    public void parseMap(String asset) throws XmlPullParserException, IOException, TransformerException, ParserConfigurationException, SAXException {
        // Formats the XML.
        asset = formatXml(asset);
        // Namespace processing is off, so tag names such as "svg" and "style" compare exactly as
        // written in the text.
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new ByteArrayInputStream(asset.getBytes(Charset.forName("UTF-8"))), null);
        // Starts standard XML parsing.
        parser.nextTag();
        // Only reads the style tag of the SVG.
        parseSvg(parser);

        // Maps each group id to the order in which its part was found, so the groups can be sorted
        // back after the threads finish in any order; if two parts share an id, the later index
        // overwrites the earlier one.
        final HashMap<String, Integer> groupIndexes = new HashMap<>();

        // Divides groups into parts to be processed.
        String patternStr = "<g.*id=[\"'](.*?)[\"'].*>[\\s\\S]+?((?=<g.*id=[\\s\\S]*?>)|<\\/svg>)";
        // Each match starts at a line holding a g tag with an id, captures that id in group 1, and
        // runs lazily until a following g tag with an id (left unconsumed by the lookahead) or
        // until the closing svg tag. Because . does not cross line breaks, the match depends on
        // formatXml putting tags on separate lines. Example: a g with id a containing a rect and a
        // g with id b yields part a holding the opening tag and the rect, and part b running from
        // its own tag to the end of the file, so a group's text is cut where a nested group with
        // an id begins.
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(asset);

        // multithreading parsing
        ExecutorService executor =
                Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        // Starts with zero permits; every task releases one in its finally block, even when
        // parsing fails, so acquiring index permits below waits for every submitted part.
        final Semaphore semaphore = new Semaphore(0);

        // Counts the parts submitted and, at the same time, gives each part its position in
        // document order.
        int index = 0;
        // One factory, but a new parser for every part, because a pull parser holds its reading
        // position and the parts run concurrently.
        final XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        while (matcher.find()){
            groupIndexes.put(matcher.group(1), index);
            XmlPullParser groupParser = xmlPullParserFactory.newPullParser();
            groupParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            groupParser.setInput(new ByteArrayInputStream(matcher.group(0).getBytes(Charset.forName("UTF-8"))), null);
            // Setup and the move to the part's first tag run on this thread, so an error there is
            // thrown out of parseMap rather than inside a task.
            groupParser.nextTag();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Tasks run concurrently, so drawable ids from the shared counter are
                        // handed out in the order threads reach each shape, not in document order.
                        parsedMap.groups.add(parseGroup(groupParser));
                    } catch (XmlPullParserException | IOException e) {
                        // A part that fails is logged and its group is left out of the result,
                        // while the finally below still counts it as done.
                        e.printStackTrace();
                    } finally {
                        semaphore.release();
                    }
                }
            });
            index++;
        }

        try {
            // Blocks until every submitted task has released; with no matches index is 0 and this
            // returns at once.
            semaphore.acquire(index);

            // Restores the document order of the groups.
            List<Group> sortedGroups = Arrays.asList(parsedMap.groups.toArray(new Group[0]));
            Collections.sort(sortedGroups, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    // Subtracting the stored indexes orders groups as found in the text; for group
                    // a at index 0 and group b at index 1 the result is -1, so a comes first.
                    return groupIndexes.get(((Group) o1).id) - groupIndexes.get(((Group) o2).id);
                }
            });
            // Clearing and re-adding replaces the list's contents in sorted order.
            parsedMap.groups.clear();
            parsedMap.groups.addAll(sortedGroups);
        } catch (InterruptedException e) {
            // When interrupted, the sort is skipped and the groups stay in the order the threads
            // finished.
            e.printStackTrace();
        } finally {
            // Runs after all permits are acquired or after an interrupt, stopping the pool threads
            // in either case.
            executor.shutdownNow();
        }


    }

    /**
     * This parser is simplified and only reads svg of icons.
     *
     * @param asset SVG string of icon.
     * @param id    id of the group the icon's drawables are added to.
     */
    public void parseIcon(String asset, int id) throws XmlPullParserException, IOException, TransformerException, ParserConfigurationException, SAXException {
        // Formats the XML.
        asset = formatXml(asset);
        // Same parser setup as parseMap, but the whole icon is read in one pass on the calling
        // thread, with no splitting into parts.
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new ByteArrayInputStream(asset.getBytes(Charset.forName("UTF-8"))), null);
        // Starts standard XML parsing.
        parser.nextTag();
        // Only reads SVG tags and their children.
        parseSvgChildren(parser, id);
    }

    /**
     * Iterates through the XML tree and reads the style tag of the SVG file.
     *
     * @param parser XmlPullParser that is being used to process the SVG model string.
     */
    private void parseSvg(XmlPullParser parser) throws XmlPullParserException, IOException {
        // A negative id selects the style-only mode of parseSvgChildren: no group is created and
        // reading stops after the first style element.
        parseSvgChildren(parser, -1);
    }

    /**
     * With id >= 0 every supported shape and g child is parsed into one new group named after the
     * id; with a negative id only the style element is read.
     */
    private void parseSvgChildren(XmlPullParser parser, int id) throws XmlPullParserException, IOException {
        // Ensures the opening tag is of SVG.
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "svg");

        Group group = null;
        if(id >= 0) {
            // The group's id is the decimal form of the given number, for example 7 becomes "7".
            group = new Group(String.valueOf(id));
        }

        // Moves onto the next tag type.
        // Iterates through all the tags until it reaches the closing of svg (</svg>).
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and other events between tags are passed over; the loop ends at the first
            // END_TAG at this level, which is the closing svg tag, because each child's handler
            // consumes the child completely.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if(id >= 0) {
                String name = parser.getName();
                if (name.equals("style")) {
                    // Replaces the whole map, so shapes read before this style element are styled
                    // with the previously stored map; the style must precede the shapes for its
                    // rules to apply to them.
                    parsedMap.styles = parseCssStyles(parser);
                } else {
                    // Nested g elements are handed to parseGroupElement too, which flattens their
                    // shapes into this same group.
                    if (name.equals("rect") || name.equals("path") || name.equals("polygon") || name.equals("polyline") || name.equals("circle") || name.equals("line") || name.equals("ellipse")|| name.equals("g")) {
                        parseGroupElement(parser, group, id);
                    } else {
                        // Any other element, with all of its children, is passed over.
                        skipElement(parser);
                    }
                }
            }else{
                if(parser.getName().equals("style")){
                    parsedMap.styles = parseCssStyles(parser);
                    // Stopping here leaves the rest of the document unread; the group shapes are
                    // read later from the regex parts. If the SVG has no style element, every
                    // child is skipped and styles keeps its previous value.
                    break;
                }
                skipElement(parser);
            }
        }
        if(id >= 0) {
            // The group is added even when no shape was found in it.
            parsedMap.groups.add(group);
        }
    }

    /**
     * Applies style to a custom svg.
     * Styles should mirror existing styles with foreground, middleground, background.
     *
     * @param model Amenity or PathType whose svg gets styled.
     * @param style   icon style to apply.
     */
    public void updateStyleSvg(BaseModel model, JIconStyle style) {
        // For Amenity and PathType the model's own SVG is formatted, styled, and stored back on
        // the same model.
        try {
            String outerSvg = null;
            if(model instanceof Amenity){
                outerSvg = formatXml(((Amenity) model).getSvg());
            }
            else if(model instanceof PathType){
                outerSvg = formatXml(((PathType) model).getSvg());
            }

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new ByteArrayInputStream(outerSvg.getBytes(Charset.forName("UTF-8"))), null);
            // Moves past any prolog to the root element, which require then checks is svg.
            parser.nextTag();

            // Ensures the opening tag is of SVG.
            parser.require(XmlPullParser.START_TAG, NAMESPACE, "svg");

            // Moves onto the next tag type.
            // Iterates through all the tags until it reaches the closing of svg (</svg>).
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Only the first style element is used; the styled result is the whole formatted
                // SVG with that element's rules rewritten.
                if (name.equals("style")) {
                    if(model instanceof Amenity){
                        ((Amenity) model).setStyledSvg(applyIconStyles(outerSvg, parser, style));
                    }
                    else if(model instanceof PathType){
                        ((PathType) model).setStyledSvg(applyIconStyles(outerSvg, parser, style));
                    }
                    // Ends the scan after styling; if no style element is found, setStyledSvg is
                    // never called and the model keeps whatever styled SVG it had.
                    break;
                }
                // Elements other than style are passed over with their children.
                skipElement(parser);
            }
        } catch (TransformerException e) {
            // On any of these errors the failure is logged and the model's styled SVG is left
            // unchanged.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    // applies style to amenity icons.
    private String applyIconStyles(String outerSvg, XmlPullParser parser, JIconStyle style){
        // Starts from the whole formatted SVG; each rule's rewrite is applied to this string, so
        // the changes add up across rules.
        String updatedSvg = outerSvg;
        try {
            // text section of style tag
            // usually --- <style type="text/css"> .[name] { ... [propertyname]:[propertyvalue] ... } </style> ---
            String textContent = readText(parser).replaceAll("_x002D_", "-");
            // Matches one rule as a dot, the text up to the first opening brace, and the text up
            // to the first closing brace, for example .foreground{fill:#FF0000;}; since . does not
            // cross line breaks, a rule split over lines is not matched.
            String patternString = "\\..*?\\{.*?\\}";
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(textContent);

            while (matcher.find()) {
                String styleCode = matcher.group(0);
                // The class name is everything between the dot and the brace, so whitespace before
                // the brace stays in the name and ".foreground {" matches none of the three
                // classes below.
                String patternString2 = "\\.(.*?)\\{";
                Pattern pattern2 = Pattern.compile(patternString2);
                Matcher matcher2 = pattern2.matcher(styleCode);

                String className = null;
                if (matcher2.find()) {
                    className = matcher2.group(1);
                }

                if (className != null && !className.isEmpty()) {
                    // The new JStyle is replaced in each branch; a rule whose class is not
                    // foreground, middleground or background leaves the SVG unchanged.
                    JStyle jStyle = new JStyle();
                    if(className.equalsIgnoreCase("foreground")){
                        jStyle = style.getForegroundStyle();
                        updatedSvg = replaceStyleColors(jStyle, updatedSvg, styleCode);
                    }
                    else if(className.equalsIgnoreCase("middleground")){
                        jStyle = style.getMiddlegroundStyle();
                        updatedSvg = replaceStyleColors(jStyle, updatedSvg, styleCode);
                    }
                    else if(className.equalsIgnoreCase("background")){
                        jStyle = style.getBackgroundStyle();
                        updatedSvg = replaceStyleColors(jStyle, updatedSvg, styleCode);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return updatedSvg;
    }

    // replaces colors in style tag
    private String replaceStyleColors(JStyle jStyle, String outerSvg, String styleCode){
        // Each step rewrites both styleCode and updatedSvg, so the next search sees the already
        // changed rule text; a null jStyle returns the SVG unchanged.
        String updatedSvg = outerSvg;
        if(jStyle != null){
            Pattern patternFill = Pattern.compile("fill:(.*?);");
            Matcher matchFill = patternFill.matcher(styleCode);
            String fillColorString = "#ffffff";
            // A color of 0 counts as unset and gives white; the mask drops alpha, so 0xFF3366CC
            // becomes 0x3366CC and formats as #3366CC.
            if(jStyle.getColor() != 0) {
                int fillInt = jStyle.getColor() & 0x00FFFFFF;
                fillColorString = String.format("#%06X", fillInt);
            }
            if(matchFill.find()){
                // String.replace swaps every literal occurrence of the first fill declaration
                // within the rule; a rule with no fill gets no fill added.
                String newSchemeCode = styleCode.replace(matchFill.group(0), "fill:" + fillColorString + ";");
                // The rewrite takes effect only where the rule text appears verbatim in the SVG,
                // and it applies to every such occurrence.
                updatedSvg = updatedSvg.replace(styleCode, newSchemeCode);
                styleCode = newSchemeCode;
            }

            // default black if Style does not have stroke colors
            Pattern patternStroke = Pattern.compile("stroke:(.*?);");
            // "stroke:" does not match "stroke-width:" because the colon must follow "stroke"
            // directly.
            Matcher matchStroke = patternStroke.matcher(styleCode);
            // Black is used when the style's stroke color is 0.
            String strokeColorString = "#000000";
            if(jStyle.getStrokeColor() != 0) {
                int strokeInt = jStyle.getStrokeColor() & 0x00FFFFFF;
                strokeColorString = String.format("#%06X", strokeInt);
            }
            if(matchStroke.find()){
                String newSchemeCode = styleCode.replace(matchStroke.group(0), "stroke:" + strokeColorString + ";");
                updatedSvg = updatedSvg.replace(styleCode, newSchemeCode);
                styleCode = newSchemeCode;
            }else{
                // Inserts the stroke before the closing brace, which works only when the rule ends
                // with ";}"; for example .background{fill:#FFFFFF;} becomes
                // .background{fill:#FFFFFF;stroke:#000000;}.
                String newSchemeCode = styleCode.replace(";}", ";stroke:" + strokeColorString + ";}");
                // The insertion is made only if the current rule text is still found in the SVG.
                if(updatedSvg.contains(styleCode)) {
                    updatedSvg = updatedSvg.replace(styleCode, newSchemeCode);
                    styleCode = newSchemeCode;
                    Log.d("ReplaceSVG", "Else - stroke");
                }
            }

            // default stroke width=1f if Style does not have stroke widths
            Pattern patternStrokeWidth = Pattern.compile("stroke-width:(.*?);");
            Matcher matchStrokeWidth = patternStrokeWidth.matcher(styleCode);
            // A style stroke width of 0 counts as unset, giving 1f when a width has to be added.
            float strokeWidth = 1f;
            if(jStyle.getStrokeWidth() != 0f) {
                strokeWidth = jStyle.getStrokeWidth();
            }
            if(matchStrokeWidth.find()){
                // With a style width of 3f the value written is "3.0"; with an unset width the
                // existing value keeps only digits and dots, so "2px" is written back as "2".
                String strokeFormat = jStyle.getStrokeWidth() != 0f ? String.valueOf(strokeWidth) : matchStrokeWidth.group(1).replaceAll("[^\\d.]", "");
                String newSchemeCode = styleCode.replace(matchStrokeWidth.group(0), "stroke-width:" + strokeFormat + ";");
                updatedSvg = updatedSvg.replace(styleCode, newSchemeCode);
                styleCode = newSchemeCode;
            }else{
                // A missing width is inserted before the closing brace, for example
                // stroke-width:1.0; when the style width is unset.
                String newSchemeCode = styleCode.replace(";}", ";stroke-width:" + strokeWidth + ";}");
                if(updatedSvg.contains(styleCode)) {
                    updatedSvg = updatedSvg.replace(styleCode, newSchemeCode);
                    styleCode = newSchemeCode;
                    Log.d("ReplaceSVG", "Else - stroke width");
                }
            }
        }
        return updatedSvg;
    }

    /**
     * Parses out the style tag in the SVG to be applied onto DrawObjects.
     *
     * @param parser XmlPullParser that is being used to process the SVG model string.
     */
    private HashMap<String, CssStyle> parseCssStyles(XmlPullParser parser) {
        // A new map on every call; when reading fails, the rules collected so far are returned.
        HashMap<String, CssStyle> localCssStyles = new HashMap<String, CssStyle>();
        try {
            // text section of style tag
            // usually --- <style type="text/css"> .[name] { ... [propertyname]:[propertyvalue] ... } </style> ---
            String textContent = readText(parser).replaceAll("_x002D_", "-");
            // Same rule and class-name matching as applyIconStyles, so the same single-line and
            // whitespace limits apply.
            String patternString = "\\..*?\\{.*?\\}";
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(textContent);

            while (matcher.find()) {
                String styleCode = matcher.group(0);
                String patternString2 = "\\.(.*?)\\{";
                Pattern pattern2 = Pattern.compile(patternString2);
                Matcher matcher2 = pattern2.matcher(styleCode);

                String className = null;
                if (matcher2.find()) {
                    className = matcher2.group(1);
                }

                if (className != null && !className.isEmpty()) {
                    String fill = null;
                    Pattern patternFill = Pattern.compile("fill:(.*?);");
                    Matcher matchFill = patternFill.matcher(styleCode);

                    if (matchFill.find()) {
                        fill = matchFill.group(1);
                    }

                    String fillOpacity = null;
                    // The lookbehind keeps stroke-opacity out, so both "opacity:" and
                    // "fill-opacity:" are read as the fill opacity.
                    Pattern patternFillOpac = Pattern.compile("(?<!stroke-)opacity:(.*?);");
                    Matcher matchFillOp = patternFillOpac.matcher(styleCode);

                    if (matchFillOp.find()) {
                        fillOpacity = matchFillOp.group(1);
                    }

                    String stroke = null;
                    // Does not match stroke-width or stroke-opacity, because the colon must follow
                    // "stroke" directly.
                    Pattern patternStroke = Pattern.compile("stroke:(.*?);");
                    Matcher matchStroke = patternStroke.matcher(styleCode);

                    if (matchStroke.find()) {
                        stroke = matchStroke.group(1);
                    }

                    String strokeWidth = null;
                    Pattern patternStrokeWidth = Pattern.compile("stroke-width:(.*?);");
                    Matcher matchStrokeWidth = patternStrokeWidth.matcher(styleCode);

                    if (matchStrokeWidth.find()) {
                        // Units are stripped, so "1.5px" is stored as "1.5".
                        strokeWidth = matchStrokeWidth.group(1).replaceAll("[^\\d.]", "");
                    }

                    String strokeOpacity = null;
                    Pattern patternStrokeOpac = Pattern.compile("stroke-opacity:(.*?);");
                    Matcher matchStrokeOp = patternStrokeOpac.matcher(styleCode);

                    if (matchStrokeOp.find()) {
                        strokeOpacity = matchStrokeOp.group(1);
                    }

                    String strokeLineJoin = null;
                    Pattern patternStrokeLineJoin = Pattern.compile("stroke-linejoin:(.*?);");
                    Matcher matchStrokeLineJoin = patternStrokeLineJoin.matcher(styleCode);

                    if (matchStrokeLineJoin.find()) {
                        strokeLineJoin = matchStrokeLineJoin.group(1);
                    }

                    String strokeMiterLimit = null;
                    Pattern patternMiterLimit = Pattern.compile("stroke-miterlimit:(.*?);");
                    Matcher matchMiterLimit = patternMiterLimit.matcher(styleCode);

                    if (matchMiterLimit.find()) {
                        strokeMiterLimit = matchMiterLimit.group(1);
                    }

                    // add style into an array
                    CssStyle cssStyle = new CssStyle(fill);
                    // Each value absent from the rule keeps the -1 marker that applyStyle treats
                    // as unset.
                    cssStyle.fillOpacity = (fillOpacity != null) ? Float.parseFloat(fillOpacity) : -1f;
                    cssStyle.stroke = stroke;
                    cssStyle.strokeWidth = (strokeWidth != null) ? Float.parseFloat(strokeWidth) : -1f;
                    cssStyle.strokeOpacity = (strokeOpacity != null) ? Float.parseFloat(strokeOpacity) : -1f;
                    cssStyle.strokeLineJoin = strokeLineJoin;
                    // The miter limit is parsed as a float and truncated, so "10.5" becomes 10.
                    cssStyle.strokeMiterLimit = (strokeMiterLimit != null) ? (int) Float.parseFloat(strokeMiterLimit) : -1;

                    // A later rule with the same class name replaces the earlier one.
                    localCssStyles.put(className, cssStyle);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return localCssStyles;
    }

    /**
     * Extracts  all the children of a group.
     *
     * @param parser XmlPullParser that is being used to process the SVG model string.
     */
    private Group parseGroup(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Instantiates a group instance to be stored for processing
        Group group = new Group(parser.getAttributeValue(null, "id"));

        // The id attribute is read from the part's first tag before this check confirms that the
        // tag is a g.
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "g");

        // Moves onto the next tag type.
        // Iterates through all the tags until it reaches the closing of the group (</g>), or the
        // end of the part when a nested group's part cut the group off before it.
        while (parser.next() != XmlPullParser.END_TAG && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // Only g elements without an id stay inside this part; their shapes are flattened into
            // this group, while a g with an id begins its own part.
            parseGroupChild(parser, group);
        }

        return group;
    }

    /**
     * Ensures the correct tags with directly get parsed.
     *
     * @param parser XmlPullParser that is being used to process the SVG model string.
     * @param group  Group where the DrawObjects will be added to.
     */
    private void parseGroupChild(XmlPullParser parser, Group group) throws IOException, XmlPullParserException {
        // Passes -1 as the id, which parseGroupElement only forwards to nested calls.
        parseGroupElement(parser, group, -1);
    }

    /**
     * Parses the element nodes.
     *
     * @param parser XmlPullParser that is being used to process the SVG model string.
     * @param group  Group where the DrawObjects will be added to.
     */
    private void parseGroupElement(XmlPullParser parser, Group group, int id) throws IOException, XmlPullParserException {
        // Dispatches on the tag name; each shape parser returns with the parser moved past its
        // element, and other tags are consumed here.
        String name = parser.getName();
        JShapeDrawable drawObj = null;

        if (name.equals("rect")) {
            drawObj = parseRect(parser);
        } else if (name.equals("path")) {
            drawObj = parsePath(parser);
        } else if (name.equals("polygon")) {
            drawObj = parsePolygon(parser);
        } else if (name.equals("polyline")) {
            drawObj = parsePolyline(parser);
        } else if (name.equals("circle")) {
            drawObj = parseCircle(parser);
        } else if (name.equals("ellipse")) {
            drawObj = parseEllipse(parser);
        } else if (name.equals("line")) {
            drawObj = parseLine(parser);
        } else if (name.equals("g")) {
            // A nested g is read until its closing tag or the end of the part, and its children
            // recurse into this same group, so g elements at any depth add their shapes to the
            // group passed in.
            parser.require(XmlPullParser.START_TAG, NAMESPACE, "g");

            while (parser.next() != XmlPullParser.END_TAG && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                parseGroupElement(parser, group, id);
            }
        } else {
            // Skip
            skipElement(parser);
        }

        // drawObj stays null for g elements and skipped tags, so nothing is added for them.
        if(drawObj != null){
            // The id must be set before applyStyle, which registers the default style under it;
            // applyMetaData runs last and, when a matrix transform is present, recomputes the
            // bounds from the transformed path.
            drawObj.setId(idCounter.getAndIncrement());
            applyStyle(drawObj);
            applyMetaData(drawObj, parser);
            group.drawables.add(drawObj);
        }
    }

    private JShapeDrawable parsePath(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "path");
        List<PointF> pathPoints = new ArrayList<>();
        JShapeDrawable myDrawObj;

        // The d attribute is required; PathParser turns its commands into an Android Path.
        Path path = PathParser.createPathFromPathData(parser.getAttributeValue(NAMESPACE, "d"));

        // Finds the points of the path.
        // A point is set in every {X} amount of pixels.
        PathMeasure pm = new PathMeasure(path, false);
        // Samples a point about every 25 units along the path: a length of 100 gives count 4 and
        // step 25, so points are taken at 0, 25, 50 and 75, and the end point itself is not
        // sampled. A length of 230 gives count 9 and step about 25.6, while a length under 12.5
        // rounds count to 0 and yields no points.
        float length = pm.getLength();
        int interval = 25;
        int count = Math.round(pm.getLength() / interval);
        float step = length / count;
        float dist = 0;
        float[] position = new float[2];
        int i = 0;

        while (dist < length && i < Math.round((pm.getLength() / interval))) {
            pm.getPosTan(dist, position, null);
            pathPoints.add(new PointF(position[0], position[1]));
            dist += step;
            i++;
        }

        RectF rectF = new RectF();
        path.computeBounds(rectF, true);

        myDrawObj = new JShapeDrawable(path, pathPoints);
        if(parser.getAttributeValue(NAMESPACE, "class") != null) {
            myDrawObj.setClassName(parser.getAttributeValue(NAMESPACE, "class").replaceAll("_x002D_", "-"));
        }

        // Bounds are truncated to whole pixels; for example a left edge of 10.7 becomes 10.
        Region region = new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        myDrawObj.getPathRegion().setPath(path, region);
        // Replacing the region with the clip rectangle makes the path's hit region its whole
        // bounding box, not only the area the path covers.
        myDrawObj.getPathRegion().set(region);
        RectF boundsRect = new RectF(myDrawObj.getPathRegion().getBounds());
        myDrawObj.setBounds(boundsRect);

        // Cleans the document up for the next element
        parser.nextTag();
        // The parser has already moved past this element, which is where applyMetaData reads the
        // attributes.
        return myDrawObj;
    }

    private JShapeDrawable parsePolygon(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "polygon");
        List<PointF> pathPoints = new ArrayList<>();
        JShapeDrawable myDrawObj;

        // Strips out the tab that comes directly after the opening tag of polygon.
        String points = parser.getAttributeValue(NAMESPACE, "points");
        // Points are separated by single spaces as x,y pairs; for example "10,20 30,40 30,10"
        // gives moveTo(10,20), then lineTo(30,40) and lineTo(30,10).
        String[] pointArray = points.split(" ");

        Path path = new Path();
        boolean firstNum = true;

        for (String point : pointArray) {
            if (point.contains("\t")) {
                point = point.replace("\t", "");
            }

            // Prevents empty space from counting as a point coordinate
            if (!point.isEmpty()) {
                float x = Float.parseFloat(point.split(",")[0]);
                float y = Float.parseFloat(point.split(",")[1]);
                pathPoints.add(new PointF(x, y));

                if (firstNum) {
                    path.moveTo(x, y);
                    firstNum = false;
                } else {
                    path.lineTo(x, y);
                }
            }
        }

        // Makes sure the path is completely closed.
        path.close();

        RectF rectF = new RectF();
        path.computeBounds(rectF, true);

        myDrawObj = new JShapeDrawable(path, pathPoints);
        // Polygons are marked closed, while polyline and line are marked open.
        myDrawObj.setClosePath(true);

        if(parser.getAttributeValue(NAMESPACE, "class") != null) {
            myDrawObj.setClassName(parser.getAttributeValue(NAMESPACE, "class").replaceAll("_x002D_", "-"));
        }

        Region region = new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        // Unlike parsePath, the region stays the area the path covers inside the truncated bounds,
        // and the bounds come from that region's integer box.
        myDrawObj.getPathRegion().setPath(path, region);
        RectF boundsRect = new RectF(myDrawObj.getPathRegion().getBounds());
        myDrawObj.setBounds(boundsRect);
        parser.nextTag();
        return myDrawObj;
    }

    private JShapeDrawable parsePolyline(XmlPullParser parser) throws XmlPullParserException,
            IOException {

        parser.require(XmlPullParser.START_TAG, NAMESPACE, "polyline");
        List<PointF> pathPoints = new ArrayList<>();
        JShapeDrawable myDrawObj;

        String points = parser.getAttributeValue(NAMESPACE, "points");
        // Same point format as polygon, but the path is not closed.
        String[] pointArray = points.split(" ");
        Path path = new Path();
        boolean firstNum = true;

        for (String point : pointArray) {
            if (!point.isEmpty()) {
                float x = Float.parseFloat(point.split(",")[0]);
                float y = Float.parseFloat(point.split(",")[1]);
                pathPoints.add(new PointF(x, y));

                if (firstNum) {
                    path.moveTo(x, y);
                    firstNum = false;
                } else {
                    path.lineTo(x, y);
                }
            }
        }

        RectF rectF = new RectF();
        path.computeBounds(rectF, true);

        myDrawObj = new JShapeDrawable(path, pathPoints);
        myDrawObj.setClosePath(false);

        if(parser.getAttributeValue(NAMESPACE, "class") != null) {
            myDrawObj.setClassName(parser.getAttributeValue(NAMESPACE, "class").replaceAll("_x002D_", "-"));
        }

        Region region = new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        myDrawObj.getPathRegion().setPath(path, region);
        RectF boundsRect = new RectF(myDrawObj.getPathRegion().getBounds());
        myDrawObj.setBounds(boundsRect);
        parser.nextTag();
        return myDrawObj;
    }

    private JShapeDrawable parseLine(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "line");
        List<PointF> pathPoints = new ArrayList<>();
        JShapeDrawable myDrawObj;

        // All four coordinates are required attributes.
        float x1 = Float.parseFloat(parser.getAttributeValue(NAMESPACE, "x1"));
        float x2 = Float.parseFloat(parser.getAttributeValue(NAMESPACE, "x2"));
        float y1 = Float.parseFloat(parser.getAttributeValue(NAMESPACE, "y1"));
        float y2 = Float.parseFloat(parser.getAttributeValue(NAMESPACE, "y2"));

        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);

        // The points of a path line are the start and end.
        pathPoints.add(new PointF(x1, y1));
        // A line always has exactly two points, which applyStyle uses to widen the bounds by the
        // stroke width.
        pathPoints.add(new PointF(x2, y2));

        RectF rectF = new RectF();
        path.computeBounds(rectF, true);

        myDrawObj = new JShapeDrawable(path, pathPoints);
        myDrawObj.setClosePath(false);

        if(parser.getAttributeValue(NAMESPACE, "class") != null) {
            myDrawObj.setClassName(parser.getAttributeValue(NAMESPACE, "class").replaceAll("_x002D_", "-"));
        }

        Region region = new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        // A line covers no area, so the float bounds of the path are used below instead of the
        // region's box.
        myDrawObj.getPathRegion().setPath(path, region);

        // no fill for a path, so just set the bounds to the path's bounds
        myDrawObj.setBounds(rectF);

        parser.nextTag();
        return myDrawObj;
    }

    /**
     * @param parser XmlPullParser that is being used to process the SVG model string.
     * @return Drawable circle object.
     */
    private JShapeDrawable parseCircle(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "circle");
        JShapeDrawable myDrawObj;

        // cx, cy and r are required attributes.
        float cx = Float.parseFloat(parser.getAttributeValue(NAMESPACE, "cx"));
        float cy = Float.parseFloat(parser.getAttributeValue(NAMESPACE, "cy"));
        float r  = Float.parseFloat(parser.getAttributeValue(NAMESPACE, "r"));

        // For cx 50, cy 50 and r 10 the oval's box is (40, 40, 60, 60).
        RectF rectF = new RectF(cx - r, cy - r, cx + r, cy + r);
        Path circlePath = new Path();
        circlePath.addOval(rectF, Path.Direction.CW);

        RectF boundsRect = new RectF();
        circlePath.computeBounds(boundsRect, true);

        // Built without sample points, unlike the polygonal shapes.
        myDrawObj = new JShapeDrawable(circlePath);
        if(parser.getAttributeValue(NAMESPACE, "class") != null) {
            myDrawObj.setClassName(parser.getAttributeValue(NAMESPACE, "class").replaceAll("_x002D_", "-"));
        }
        // X and Y hold the centre, and width and height hold the diameter.
        myDrawObj.setX(Float.parseFloat(parser.getAttributeValue(NAMESPACE, "cx")));
        myDrawObj.setY(Float.parseFloat(parser.getAttributeValue(NAMESPACE, "cy")));
        myDrawObj.setWidth(r * 2);
        myDrawObj.setHeight(r * 2);
        Region region = new Region((int) boundsRect.left, (int) boundsRect.top, (int) boundsRect.right, (int) boundsRect.bottom);
        myDrawObj.getPathRegion().setPath(circlePath, region);
        // The bounds are the exact float box of the circle rather than the region's integer box.
        myDrawObj.setBounds(rectF);

        parser.nextTag();
        return myDrawObj;
    }

    /**
     *
     * @param parser XmlPullParser that is being used to process the SVG model string.
     * @return Drawable ellipse object.
     */
    private JShapeDrawable parseEllipse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "ellipse");
        JShapeDrawable myDrawObj;

        // cx, cy, rx and ry are required attributes.
        float cx = Float.parseFloat(parser.getAttributeValue(NAMESPACE, "cx"));
        float cy = Float.parseFloat(parser.getAttributeValue(NAMESPACE, "cy"));
        float rx  = Float.parseFloat(parser.getAttributeValue(NAMESPACE, "rx"));
        float ry  = Float.parseFloat(parser.getAttributeValue(NAMESPACE, "ry"));

        RectF rectF = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);
        Path circlePath = new Path();
        circlePath.addOval(rectF, Path.Direction.CW);

        RectF boundsRect = new RectF();
        circlePath.computeBounds(boundsRect, true);

        myDrawObj = new JShapeDrawable(circlePath);
        if(parser.getAttributeValue(NAMESPACE, "class") != null) {
            myDrawObj.setClassName(parser.getAttributeValue(NAMESPACE, "class").replaceAll("_x002D_", "-"));
        }
        myDrawObj.setX(Float.parseFloat(parser.getAttributeValue(NAMESPACE, "cx")));
        myDrawObj.setY(Float.parseFloat(parser.getAttributeValue(NAMESPACE, "cy")));
        // Width and height are the two diameters, for example rx 5 and ry 3 give 10 by 6.
        myDrawObj.setWidth(rx * 2);
        myDrawObj.setHeight(ry * 2);
        Region region = new Region((int) boundsRect.left, (int) boundsRect.top, (int) boundsRect.right, (int) boundsRect.bottom);
        myDrawObj.getPathRegion().setPath(circlePath, region);
        myDrawObj.setBounds(rectF);

        parser.nextTag();
        return myDrawObj;
    }

    /**
     * @param parser XmlPullParser that is being used to process the SVG model string.
     * @return Drawable rectangle object.
     */
    private JShapeDrawable parseRect(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "rect");
        List<PointF> pathPoints = new ArrayList<>();
        JShapeDrawable myDrawable = null;
        Path path = null;
        float x = 0;
        float y = 0;
        // x and y both default to 0 unless both attributes are present.
        if(parser.getAttributeValue(NAMESPACE, "x") != null && parser.getAttributeValue(NAMESPACE, "y") != null) {
            x = Float.parseFloat(parser.getAttributeValue(NAMESPACE, "x"));
            y = Float.parseFloat(parser.getAttributeValue(NAMESPACE, "y"));
        }
        // width and height are required attributes.
        float width =    Float.parseFloat(parser.getAttributeValue(NAMESPACE, "width"));
        float height = Float.parseFloat(parser.getAttributeValue(NAMESPACE, "height"));

        // Makes points for rect.
        path = new Path();
        path.moveTo(x, y);
        path.lineTo(x + width, y);
        path.lineTo(x + width, y + height);
        path.lineTo(x, y + height);
        path.close();

        // The corners are listed in path order; x 10, y 20, width 30 and height 40 give (10,20),
        // (40,20), (40,60) and (10,60).
        pathPoints.add(new PointF(x, y));
        pathPoints.add(new PointF(x + width, y));
        pathPoints.add(new PointF(x + width, y + height));
        pathPoints.add(new PointF(x, y + height));

        RectF rectF = new RectF();
        path.computeBounds(rectF, true);

        myDrawable = new JShapeDrawable(path, pathPoints);
        if(parser.getAttributeValue(NAMESPACE, "class") != null) {
            myDrawable.setClassName(parser.getAttributeValue(NAMESPACE, "class").replaceAll("_x002D_", "-"));
        }

        Region region = new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        myDrawable.getPathRegion().setPath(path, region);
        RectF boundsRect = new RectF(myDrawable.getPathRegion().getBounds());
        myDrawable.setBounds(boundsRect);
        // X and Y are set only when both attributes exist; otherwise they are not set here.
        if(parser.getAttributeValue(NAMESPACE, "x") != null && parser.getAttributeValue(NAMESPACE, "y") != null) {
            myDrawable.setX(Float.parseFloat(parser.getAttributeValue(NAMESPACE, "x")));
            myDrawable.setY(Float.parseFloat(parser.getAttributeValue(NAMESPACE, "y")));
        }
        myDrawable.setWidth(width);
        myDrawable.setHeight(height);
        parser.nextTag();
        return myDrawable;
    }

    /**
     * Reads the attributes at the parser's current position, which is where the shape parser left
     * it after its nextTag call.
     */
    private void applyMetaData(JShapeDrawable myDrawObj, XmlPullParser parser) {
        String dataUnit = parser.getAttributeValue(NAMESPACE, "data-unit");
        String waypointUnit = parser.getAttributeValue(NAMESPACE, "waypoint-unit");
        String waypointLbox = parser.getAttributeValue(NAMESPACE, "waypoint-lbox");
        String dataLbox = parser.getAttributeValue(NAMESPACE, "data-lbox");
        String transform = parser.getAttributeValue(NAMESPACE, "transform");

        if (dataUnit != null) {
            // Comma lists become integer arrays, for example "12,34" becomes [12, 34].
            myDrawObj.setMetaData("data-unit", parseIntList(dataUnit));
        }
        if (waypointUnit != null) {
            myDrawObj.setMetaData("waypoint-unit", parseIntList(waypointUnit));
        }
        if (waypointLbox != null) {
            myDrawObj.setMetaData("waypoint-lbox", parseIntList(waypointLbox));
        }
        if (dataLbox != null) {
            myDrawObj.setMetaData("data-lbox", parseIntList(dataLbox));
        }
        if (transform != null) {
            // The stored value is null unless the transform is a six-value matrix.
            myDrawObj.setMetaData("transform", parseTransform(transform));
            if(parseTransform(transform) != null) {
                Matrix matrix = parseTransform(transform)[0];
                // Transforms the path in place; the region and bounds are then rebuilt because
                // they were computed from the untransformed path.
                myDrawObj.getPath().transform(matrix);
                RectF rectF = new RectF();
                myDrawObj.getPath().computeBounds(rectF, true);
                myDrawObj.getPathRegion().setPath(myDrawObj.getPath(), new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
                RectF boundsRect = new RectF(myDrawObj.getPathRegion().getBounds());
                myDrawObj.setBounds(boundsRect);

                // Points are flattened to x0, y0, x1, y1 and so on, mapped in place, then
                // regrouped in pairs; the X, Y, width and height set by the shape parsers are left
                // as they were.
                if(myDrawObj.getPathPoints() != null) {
                    List<Float> linePoints = new ArrayList<>();
                    for(PointF p : myDrawObj.getPathPoints()){
                        linePoints.add(p.x);
                        linePoints.add(p.y);
                    }
                    int i=0;
                    float [] floatPoints = new float[linePoints.size()];
                    for(float point : linePoints){
                        floatPoints[i] = point;
                        i++;
                    }
                    matrix.mapPoints(floatPoints, floatPoints);
                    List<PointF> pathPoints = new ArrayList<>();
                    for(int j = 0; j < floatPoints.length; j+=2){
                        pathPoints.add(new PointF(floatPoints[j], floatPoints[j+1]));
                    }
                    myDrawObj.setPathPoints(pathPoints);
                }
            }
        }
    }

    /**
     * Accepts only matrix(a b c d e f) with space separators, returning a single-element array;
     * any other form, or a value that does not split into six parts, gives null.
     */
    private Matrix[] parseTransform(String attributeValue) {
        if(attributeValue.startsWith("matrix(")){
            String fixedString = attributeValue.replaceAll("matrix\\(", "");
            fixedString = fixedString.replaceAll("\\)", "");
            String [] splitAttVal = fixedString.split(" ");
            if(splitAttVal.length == 6){
                Matrix[] result = new Matrix[1];
                result[0] = new Matrix();
                // The six values fill the first two rows of Android's row-major 3x3 matrix, so
                // matrix(1 0 0 1 5 10) becomes a translation by (5, 10).
                result[0].setValues(new float[]{
                        Float.parseFloat(splitAttVal[0]), Float.parseFloat(splitAttVal[2]), Float.parseFloat(splitAttVal[4]),
                        Float.parseFloat(splitAttVal[1]), Float.parseFloat(splitAttVal[3]), Float.parseFloat(splitAttVal[5]),
                        0, 0, 1
                });
                return result;
            }
        }
        return null;
    }

    /**
     * Splits on commas and drops tokens that do not parse as integers, so "1,x,3" becomes [1, 3];
     * Integer.parseInt does not trim, so " 2" is dropped too.
     */
    private Integer[] parseIntList (String list) {
        String[] strList = list.split(",");
        List<Integer> intList = new ArrayList<>();
        for (String strVal : strList) {
            try {
                intList.add(Integer.parseInt(strVal));
            } catch (NumberFormatException e) {
                Log.w("JMap Warning", "Invalid string to parse: " + strVal);
            }
        }

        return intList.toArray(new Integer[intList.size()]);
    }

    /**
     * Looks up the drawable's class in parsedMap.styles, or uses a plain black fill when the class
     * is missing or unknown.
     */
    private void applyStyle(JShapeDrawable drawable) {
        CssStyle cssStyle;
        if(drawable.getClassName() != null && parsedMap.styles.containsKey(drawable.getClassName())) {
            cssStyle = parsedMap.styles.get(drawable.getClassName());
        }
        else{
            cssStyle = new CssStyle("#000000");
        }

        // default black if Style does not have fill colors
        String fillColor = "#000000";
        if (cssStyle.fill == null) {
            // This writes into the shared map entry, so later shapes of the same class see black
            // filled in.
            cssStyle.fill = fillColor;
        }

        // do not fill the shape
        if (cssStyle.fill.equalsIgnoreCase("none")) {
            // A fill of none makes the shape fully transparent, and the fill color is then left
            // untouched.
            drawable.setAlpha(0);
        } else {
            if (cssStyle.fillOpacity >= 0) {
                // Opacity 0.5 gives alpha 127 after truncation.
                drawable.setAlpha((int) (cssStyle.fillOpacity * 255));
            }
            try {
                drawable.getStyle().setColor(Color.parseColor(cssStyle.fill));
            } catch (IllegalArgumentException e) {
                // An unparseable color is logged and replaced with black, both on the drawable and
                // in the stored CssStyle.
                Log.e("JMap Error", cssStyle.fill + " is an invalid color, defaulting to Black. Follow format: #FF00FF");
                cssStyle.fill = fillColor;
                drawable.getStyle().setColor(Color.parseColor(cssStyle.fill));
            }
        }

        // Stroke color, join, width and miter limit are applied only when the rule names a stroke
        // color.
        if (cssStyle.stroke != null) {
            try {
                drawable.getStyle().setStrokeColor(Color.parseColor(cssStyle.stroke));
            } catch (IllegalArgumentException e) {
                Log.e("JMap Error", cssStyle.stroke + " is an invalid color, defaulting to Black. Follow format: #FF00FF");
                cssStyle.stroke = fillColor;
                drawable.getStyle().setStrokeColor(Color.parseColor(cssStyle.stroke));
            }

            if (cssStyle.strokeLineJoin != null) {
                if ("miter".equals(cssStyle.strokeLineJoin)) {
                    drawable.getStyle().setStrokeJoin(Paint.Join.MITER);
                } else if ("round".equals(cssStyle.strokeLineJoin)) {
                    drawable.getStyle().setStrokeJoin(Paint.Join.ROUND);
                } else if ("bevel".equals(cssStyle.strokeLineJoin)) {
                    drawable.getStyle().setStrokeJoin(Paint.Join.BEVEL);
                }
            }

            if (cssStyle.strokeWidth >= 0) {
                // For two-point shapes the bounds are widened by half the stroke width across the
                // longer side; a line from (0,10) to (100,10) with width 4 gets bounds from y 8 to
                // y 12, and a shape whose bounds are as wide as tall is not widened.
                if (drawable.getPathPoints() != null && drawable.getPathPoints().size() == 2) {
                    RectF rect = drawable.getBounds();
                    if (rect.width() > rect.height()) {
                        drawable.getBounds().inset(0, -cssStyle.strokeWidth / 2);
                    } else if (rect.width() < rect.height()) {
                        drawable.getBounds().inset(-cssStyle.strokeWidth / 2, 0);
                    }
                }

                drawable.getStyle().setStrokeWidth(cssStyle.strokeWidth);
            }

            // Applied only when the rule set a miter limit; -1 means unset.
            if (cssStyle.strokeMiterLimit >= 0) {
                drawable.getStyle().setStrokeMiter(cssStyle.strokeMiterLimit);
            }
        }

        // Sets the default of JShapeDrawable style.
        JStyle style = new JStyle();
        // A new JStyle is filled from the drawable's resulting style, with the stroke color set
        // explicitly, and is registered under the drawable's id.
        style.set(drawable.getStyle());
        style.setStrokeColor(drawable.getStyle().getStrokeColor());
        // Id 0 is never registered; ids from idCounter start at 1.
        if(drawable.getId() != 0) {
            DefaultStyleManager.getInstance().setShapeDrawableDefaultStyle(drawable.getId(), style);
        }
    }

    /**
     * Read the text contents of a start tag.
     *
     * @param parser XmlPullParser positioned on the start tag.
     * @return the text content, or an empty string if there is none.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Stays empty when the element has no text.
        String result = "";

        // After the text, nextTag moves to the element's closing tag; with no text, next lands on
        // that closing tag directly, so the caller's loop continues from the same place in both
        // cases.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();

            parser.nextTag();
        }

        return result;
    }

    // Skips the current element and all of its children, or the rest of the part when it ends
    // inside the element.
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must be called on a start tag.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting so that inner elements are passed over; the loop ends on the element's
        // matching closing tag, or at the end of the document.
        int depth = 1;
        while (depth != 0 && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    // Re-serializes the SVG model string with indentation.
    private String formatXml(String unformattedXml) throws TransformerException, ParserConfigurationException, IOException, SAXException {
        // Parses the text into a DOM and writes it back with line breaks and two-space
        // indentation, which puts tags on separate lines for the line-based regex in parseMap.
        final Document document = parseXmlFile(unformattedXml);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StreamResult xmlOutput = new StreamResult(new StringWriter());
        transformer.transform(new DOMSource(document), xmlOutput);
        return xmlOutput.getWriter().toString();
    }

    /**
     * Uses the default DocumentBuilderFactory settings and reads from a character stream, so the
     * string is not decoded again from bytes.
     */
    private Document parseXmlFile(String in) throws ParserConfigurationException, IOException, SAXException {
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        final DocumentBuilder builder = dbf.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(in));
        return builder.parse(is);
    }
}
