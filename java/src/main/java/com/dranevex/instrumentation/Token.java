/*
 * Turns a base64 token into a checked licence-style record: the decoded bytes go through
 * CryptoUtil.transform, the result is parsed as XML, and each child of the root element fills one
 * local value in the private constructor. The constructor then requires the mandatory elements and
 * verifies either an HMAC or a certificate signature over the document's text. Only after every
 * check passes are the fields set. The getToken factories turn any failure into null. Expiry and
 * warning queries compare the stored dates with getNetworkDate, the latest of the local clock and
 * the Date headers from the HTTP time sources, which are fetched in parallel.
 */
package com.dranevex.instrumentation;

import com.dranevex.instrumentation.impl.CryptoUtil;
import com.dranevex.instrumentation.impl.Base64Codec;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <code>Token</code> represents decryption of a token, checking of the digital
 * signature of the token data, and checking of the validity of the token
 * (using the system clock and network time sources).
 */
public final class Token {

  /**
   * When true, each getToken overload prints the stack trace of the failure it swallows to
   * standard error before returning null.
   */
  public static boolean DEBUG = false;

  /**
   * Holds the bytes produced from the encrypted ID element, not the plain id element; getID turns
   * them into text with the static charset.
   */
  private final transient byte[] tokenBytes;
  private final transient Date expirationDate;
  private final transient Date warningDate;
  /**
   * Filled by parseProperty while the constructor walks the token; a repeated property name keeps
   * its last value.
   */
  private final transient Properties properties = new Properties();

  public boolean hasWarningDate() {
    return warningDate != null;
  }

  public Date getWarningDate() {
    // Returns a copy so callers cannot shift the stored date; null when the token had no warning
    // date or warning days.
    return warningDate != null ? new Date(warningDate.getTime()) : null;
  }

  public Date getExpirationDate() {
    return new Date(expirationDate.getTime());
  }

  public boolean isInWarning() {
    // With warning date W and network time T, this is true once T equals or passes W, and false
    // when no warning date exists.
    return warningDate == null ? false : !warningDate.after(getNetworkDate());
  }

  public boolean isExpired() {
    // getNetworkDate never returns a time earlier than the local clock, so a local clock that lags
    // the time sources does not postpone expiry.
    return expirationDate.before(getNetworkDate());
  }

  public String getID() {
    try {
      return new String(tokenBytes, charset);
    } catch (final UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  public int getDaysTillExpiration() {
    final Date date = getNetworkDate();
    // Only hours, minutes and seconds are zeroed; milliseconds remain.
    truncateTime(date);
    // Adds one hour and one second before dividing by a day. Example: if expiry is 10 days minus
    // one hour and 400 ms away, (864,000,000 - 3,600,400 + 3,601,000) / 86,400,000 gives 10, so a
    // one-hour shortfall or leftover milliseconds still count as whole days.
    return date.before(expirationDate)
            ? (int) ((expirationDate.getTime() - date.getTime() + 1000L * 60 * 60 + 1000L) / (1000L * 60 * 60 * 24))
            : 0;
  }

  public Properties getProperties() {
    // Returns a fresh copy, so changes made by the caller never reach the token.
    final Properties props = new Properties();
    if (!properties.isEmpty()) {
      props.putAll(properties);
    }
    return props;
  }

  public static Token getToken(final File file) {
    // A null initDate means any expiration-days element cannot be resolved, so such tokens come
    // back null.
    return file != null ? getToken((Date) null, file) : null;
  }

  public static Token getToken(final Date initDate, final File file) {
    try {
      // readAll closes the FileReader after reading it to the end.
      return file != null ? getToken(initDate, new FileReader(file)) : null;
    } catch (final FileNotFoundException e) {
      if (DEBUG) {
        e.printStackTrace(System.err);
      }
      return null;
    }
  }

  public static Token getToken(final Reader reader) {
    try {
      return reader != null ? getToken((Date) null, readAll(reader)) : null;
    } catch (final IOException e) {
      if (DEBUG) {
        e.printStackTrace(System.err);
      }
      return null;
    }
  }

  public static Token getToken(final Date initDate, final Reader reader) {
    try {
      return reader != null ? getToken(initDate, readAll(reader)) : null;
    } catch (final IOException e) {
      if (DEBUG) {
        e.printStackTrace(System.err);
      }
      return null;
    }
  }

  public static Token getToken(final String base64Data) {
    return getToken(null, base64Data);
  }

  public static Token getToken(final Date initDate, final String base64Data) {
    try {
      // Bad base64 or number text (NumberFormatException is an IllegalArgumentException), a days
      // element without a date to count from, parse errors and failed checks all become null. Only
      // a ParserConfigurationException escapes, as a RuntimeException.
      return new Token(initDate, Base64Codec.decode(base64Data));
    } catch (final IllegalArgumentException e) {
      if (DEBUG) {
        e.printStackTrace(System.err);
      }
      return null;
    } catch (final IOException e) {
      if (DEBUG) {
        e.printStackTrace(System.err);
      }
      return null;
    } catch (final GeneralSecurityException e) {
      if (DEBUG) {
        e.printStackTrace(System.err);
      }
      return null;
    }
  }

  private Token(final Date initDate, final byte[] data) throws GeneralSecurityException {
    try {
      // The caller's Date is changed in place; expiration days are then counted from that
      // midnight.
      truncateTime(initDate);

      // Both extra inputs to transform come from repeatedly hashed static byte arrays, truncated
      // to 32 and 16 bytes.
      final Element tokenElement =
              documentBuilderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(
                      CryptoUtil.transform(false,
                              CryptoUtil.truncate(CryptoUtil.hashRepeatedly(secretKeyA, 42), 32),
                              CryptoUtil.truncate(CryptoUtil.hashRepeatedly(secretKeyB, 81), 16),
                              data))).getDocumentElement();

      // A document whose root has any other name is rejected before its children are read.
      if (!tokenElement.getNodeName().equals(rootElementName)) {
        throw new GeneralSecurityException(errorMessage);
      }

      Date expirationDate = null;
      byte[] hierarchicalKey = null;
      byte[] tokenBytes = null;
      byte[] encryptedSignature = null;
      byte[] encryptedHash = null;
      byte[] hash = null;
      byte[] encryptedID = null;
      Date warningDate = null;

      final NodeList nodes = tokenElement.getChildNodes();
      // Children are matched by node name. Unknown names and text nodes are ignored. Repeated key,
      // id, encrypted-id, signature, hash or mac elements keep their last value, while the date
      // elements are checked for repeats.
      for (int j = 0; j < nodes.getLength(); j++) {
        final Node node = nodes.item(j);
        final String nodeName = node.getNodeName();

        if (nodeName.equals(keyTagName)) {
          hierarchicalKey = Base64Codec.decode(getTextContent(node));
        } else if (nodeName.equals(encryptedIdTagName)) {
          encryptedID = CryptoUtil.transform(
                  false,
                  CryptoUtil.truncate(CryptoUtil.hashRepeatedly(
                          secretKeyC, 42),
                          32),
                  CryptoUtil.truncate(CryptoUtil.hashRepeatedly(
                          secretKeyD, 81),
                          16),
                  Base64Codec.decode(getTextContent(node)));
        } else if (nodeName.equals(idTagName)) {
          tokenBytes = Base64Codec.decode(getTextContent(node));
        } else if (nodeName.equals(expirationDateTagName)) {
          // An expiration date and expiration days are mutually exclusive, and either may appear
          // only once.
          if (expirationDate != null) {
            throw new GeneralSecurityException(errorMessage);
          }

          expirationDate = dateFormat.parse(getTextContent(node));
        } else if (nodeName.equals(expirationDaysTagName)) {
          if (expirationDate != null) {
            throw new GeneralSecurityException(errorMessage);
          }

          final int days = Integer.parseInt(getTextContent(node));

          if (days < 0) {
            throw new GeneralSecurityException(errorMessage);
          }

          // Example: days = 30 gives initDate's midnight plus 30 × 86,400,000 ms.
          expirationDate = addDays(initDate, days);
        } else if (nodeName.equals(warningDateTagName)) {
          final String txt = getTextContent(node);

          // An empty warning element is skipped rather than rejected.
          if (txt != null && txt.length() > 0) {
            if (warningDate != null) {
              throw new GeneralSecurityException(errorMessage);
            }

            warningDate = dateFormat.parse(txt);
          }
        } else if (nodeName.equals(warningDaysTagName)) {
          final String txt = getTextContent(node);
          if (txt != null && txt.length() > 0) {
            if (warningDate != null) {
              throw new GeneralSecurityException(errorMessage);
            }

            final int days = Integer.parseInt(txt);

            if (days < 0) {
              throw new GeneralSecurityException(errorMessage);
            }

            // The expiration element must come earlier in the document; otherwise addDays gets
            // null, throws IllegalArgumentException, and getToken returns null. Example: days = 7
            // puts the warning seven days before expiry.
            warningDate = addDays(expirationDate, -days);
          }
        } else if (nodeName.equals(signatureTagName)) {
          encryptedSignature = Base64Codec.decode(getTextContent(node));
        } else if (nodeName.equals(hashTagName)) {
          encryptedHash = Base64Codec.decode(getTextContent(node));
        } else if (nodeName.equals(macTagName)) {
          hash = Base64Codec.decode(getTextContent(node));
        } else if (nodeName.equals(propertiesTagName)) {
          parseProperty(node);
        }
      }

      // These four elements are mandatory whichever verification mode is used.
      if (hierarchicalKey == null || tokenBytes == null || encryptedID == null || expirationDate == null) {
        throw new GeneralSecurityException(errorMessage);
      }

      // With a signature element, the encrypted hash is required and any mac element is not
      // checked; without one, the mac element is required.
      if (encryptedSignature == null) {
        if (hash == null) {
          throw new GeneralSecurityException(errorMessage);
        }
      } else if (encryptedHash == null) {
        throw new GeneralSecurityException(errorMessage);
      }


      // The warning may fall on the expiration date but not after it.
      if (warningDate != null && warningDate.after(expirationDate)) {
        throw new GeneralSecurityException(errorMessage);
      }

      final StringBuffer buf = new StringBuffer();
      // Collects the text of every element except the hash and mac elements, which carry the check
      // values and so cannot be part of the checked text.
      appendText(tokenElement, buf);

      final String text = buf.toString();
      if (encryptedSignature == null) {
        final Mac mac = Mac.getInstance(macAlgorithm);
        // The HMAC key is derived from macKey and cut to 32 bytes; Arrays.equals then compares the
        // result byte by byte with the decoded mac element.
        final SecretKeySpec k = new SecretKeySpec(CryptoUtil.truncate(CryptoUtil.hashRepeatedly(macKey, 81), 32), macAlgorithm);
        mac.init(k);
        if (!Arrays.equals(hash, mac.doFinal(text.getBytes(charset)))) {
          throw new GeneralSecurityException(signatureErrorMessage);
        }
      } else if (!CryptoUtil.verifyCertificateSignature(encryptedSignature, text.getBytes(charset), encryptedHash)) {
        throw new GeneralSecurityException(signatureErrorMessage);
      }

      // A second, separate check ties the decoded encrypted ID to the id element through the key
      // element, so a valid document signature alone is not enough.
      if (!CryptoUtil.verifyCertificateSignature(hierarchicalKey, encryptedID, tokenBytes)) {
        throw new GeneralSecurityException(signatureErrorMessage);
      }

      // Fields are set only here, so any earlier throw leaves no half-built Token.
      this.tokenBytes = encryptedID;
      this.expirationDate = expirationDate;
      this.warningDate = warningDate;
    } catch (final ParserConfigurationException e) {
      // ParserConfigurationException is not a GeneralSecurityException, so it leaves getToken
      // unchecked instead of becoming null.
      throw new RuntimeException(e);
    } catch (final SAXException e) {
      // Parse, I/O, DOM and date-format failures all surface as the same generic message, with the
      // original exception kept as the cause.
      throw withCause(new GeneralSecurityException(errorMessage), e);
    } catch (final IOException e) {
      throw withCause(new GeneralSecurityException(errorMessage), e);
    } catch (final DOMException e) {
      throw withCause(new GeneralSecurityException(errorMessage), e);
    } catch (final ParseException e) {
      throw withCause(new GeneralSecurityException(errorMessage), e);
    }
  }

  private Date addDays(final Date date, final int days) {
    if (date == null) {
      throw new IllegalArgumentException(Base64Codec.valueOf("", 68));
    }

    // The cast to long comes before multiplying: in int arithmetic, 25 days is 2,160,000,000 ms,
    // past Integer.MAX_VALUE (2,147,483,647), and would wrap negative.
    return new Date(date.getTime() + (long) days * (1000L * 60 * 60 * 24));
  }

  private static void truncateTime(final Date date) {
    if (date != null) {
      // These Date setters work in the default time zone.
      date.setHours(0);
      date.setMinutes(0);
      date.setSeconds(0);
    }
  }

  private void parseProperty(final Node node) throws GeneralSecurityException {
    String name = null;
    String value = null;

    final NodeList nodes = node.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      final Node n = nodes.item(i);
      final String nodeName = n.getNodeName();

      if (nodeName.equals(propertyNameTagName)) {
        name = getTextContent(n);
      } else if (nodeName.equals(propertyValueTagName)) {
        value = getTextContent(n);
      }
    }

    // The name must be non-empty and a value element must exist; an empty value is allowed,
    // because getTextContent returns an empty string for an element without children.
    if (name != null && name.length() != 0 && value != null) {
      properties.setProperty(name, value);
    } else {
      throw new GeneralSecurityException(errorMessage);
    }
  }

  private StringBuffer appendText(final Node n, final StringBuffer textBuf) {
    final String tagName = n.getNodeName();
    // A skipped element drops its whole subtree.
    if (!ignoredTagNames.contains(tagName)) {
      // normalize merges adjacent text nodes, so a leaf whose text arrived split still has exactly
      // one text child.
      n.normalize();
      final NodeList nodes = n.getChildNodes();
      // Only elements whose sole child is text add to the buffer. Text lying beside child
      // elements, such as indentation, is visited by the recursion but has no children and adds
      // nothing.
      if (nodes.getLength() == 1 && nodes.item(0).getNodeType() == Node.TEXT_NODE) {
        textBuf.append(getTextContent(n));
      } else {
        for (int i = 0; i < nodes.getLength(); i++) {
          appendText(nodes.item(i), textBuf);
        }
      }
    }
    return textBuf;
  }

  /**
   * Returns the latest of the system date and the dates reported by the time sources.
   */
  protected static Date getNetworkDate() {
    // Each call makes new threads, but they run the same shared static fetchers.
    final int numThreads = timeFetchers.length;
    final Thread[] networkDateFetchingThreads = new Thread[numThreads];

    for (int i = 0; i < numThreads; ++i) {
      networkDateFetchingThreads[i] = new Thread(timeFetchers[i]);
    }

    // The local clock is read before the threads start and serves as the lowest possible result.
    Date latestDate = new Date();

    for (int i = 0; i < numThreads; ++i) {
      networkDateFetchingThreads[i].start();
    }

    for (int i = 0; i < numThreads; ++i) {
      try {
        // The joins run one after another, each waiting up to 2000 ms, while the fetchers use 1000
        // ms connect and read timeouts. An interrupt only moves on to the next join.
        networkDateFetchingThreads[i].join(2000);
      } catch (final InterruptedException e) {
        // ignore
      }
    }

    for (int i = 0; i < numThreads; ++i) {
      final Date date = timeFetchers[i].networkDate;

      // A null date means that fetch failed and is skipped.
      if (date != null && date.after(latestDate)) {
        latestDate = date;
      }
    }


    return latestDate;
  }

  private static class TimeFetcher implements Runnable {
    private final String url;
    Date networkDate;

    TimeFetcher(final String url) {
      this.url = url;
    }

    public void run() {
      try {
        final URL website = new URL(url);
        final HttpURLConnection connection = (HttpURLConnection) website.openConnection();
        connection.setConnectTimeout(1000);
        connection.setReadTimeout(1000);
        connection.setAllowUserInteraction(false);
        connection.setRequestMethod(requestMethod);

        try {
          // getDate gives the Date response header in milliseconds, or 0 when the header is
          // absent; new Date(0) is the epoch and never beats the local clock.
          networkDate = new Date(connection.getDate());
        } finally {
          connection.disconnect();
        }
      } catch (final IOException ex) {
        // Clearing the date on failure keeps an earlier call's result from being reused.
        networkDate = null;
      }
    }
  }

  /**
   * Reads in 256-character chunks until read returns -1, then closes the reader in every case; a
   * failure while closing is ignored, so the text read is still returned.
   */
  private static String readAll(final Reader reader) throws IOException {
    try {
      final StringBuffer textBuf = new StringBuffer();
      final char[] buf = new char[256];
      for (; ;) {
        final int len = reader.read(buf);
        if (len == -1) {
          break;
        }
        textBuf.append(buf, 0, len);
      }
      return textBuf.toString();
    } finally {
      try {
        reader.close();
      } catch (final IOException e) {
        // ignore this
      }
    }
  }

  private static GeneralSecurityException withCause(final GeneralSecurityException e, final Throwable t) {
    // initCause is declared to return Throwable, so this helper keeps the GeneralSecurityException
    // type that the constructor's throws clause needs.
    e.initCause(t);
    return e;
  }

  private static String getTextContent(final Node node) throws DOMException {
    String textContent = "";
    // Attributes give their value directly; an element with no children gives an empty string.
    if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
      textContent = node.getNodeValue();
    } else {
      final Node firstChild = node.getFirstChild();
      if (firstChild != null) {
        // With several children, all descendant text nodes are joined in document order; a single
        // non-text child is handled by recursing into it.
        if (firstChild.getNextSibling() != null) {
          final StringBuffer buf = new StringBuffer();
          appendTextContent(node, buf);
          textContent = buf.toString();
        } else {
          if (firstChild.getNodeType() == Node.TEXT_NODE) {
            textContent = firstChild.getNodeValue();
          } else {
            textContent = getTextContent(firstChild);
          }
        }
      }
    }
    return textContent;
  }

  private static void appendTextContent(final Node node, final StringBuffer buf)
          throws DOMException {
    Node n = node.getFirstChild();
    while (n != null) {
      // Only TEXT_NODE nodes contribute; other nodes are descended into, so childless ones such as
      // comments add nothing.
      if (n.getNodeType() == Node.TEXT_NODE) {
        buf.append(n.getNodeValue());
      } else {
        appendTextContent(n, buf);
      }
      n = n.getNextSibling();
    }
  }


  private static final String errorMessage;
  private static final String signatureErrorMessage;
  private static final String charset;
  private static final String macAlgorithm;
  private static final byte[] secretKeyA;
  private static final byte[] secretKeyB;
  private static final byte[] macKey;
  private static final byte[] secretKeyC;
  private static final byte[] secretKeyD;
  private static final String requestMethod;
  private static final String rootElementName;
  private static final String signatureTagName;
  private static final String hashTagName;
  private static final String macTagName;
  private static final String keyTagName;
  private static final String idTagName;
  private static final String encryptedIdTagName;
  private static final String warningDateTagName;
  private static final String warningDaysTagName;
  private static final String expirationDateTagName;
  private static final String expirationDaysTagName;
  private static final String propertiesTagName;
  private static final String propertyValueTagName;
  private static final String propertyNameTagName;
  /**
   * Holds the hash and mac tag names so that appendText leaves them out of the checked text.
   */
  private static final TreeSet<String> ignoredTagNames = new TreeSet<String>();
  /**
   * Each getNetworkDate call runs both fetchers at once, and the latest date found wins.
   */
  private static final TimeFetcher[] timeFetchers = {
          new TimeFetcher(Base64Codec.valueOf("", 49)),
          new TimeFetcher(Base64Codec.valueOf("", 45))
  };
  /**
   * Parses both expiration-date and warning-date text; one instance is shared by all tokens.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat(Base64Codec.valueOf("", 66));
  private static final DocumentBuilderFactory documentBuilderFactory;

  static {
    errorMessage = Base64Codec.valueOf("", 53);
    signatureErrorMessage = Base64Codec.valueOf("", 88);
    charset = Base64Codec.valueOf("", 16);
    macAlgorithm = Base64Codec.valueOf("", 60);
    requestMethod = Base64Codec.valueOf("", 93);
    rootElementName = Base64Codec.valueOf("", 90);

    signatureTagName = Base64Codec.valueOf("", 29);
    hashTagName = Base64Codec.valueOf("", 53);
    macTagName = Base64Codec.valueOf("", 14);
    keyTagName = Base64Codec.valueOf("", 44);
    idTagName = Base64Codec.valueOf("", 55);
    encryptedIdTagName = Base64Codec.valueOf("", 38);
    warningDateTagName = Base64Codec.valueOf("", 31);
    warningDaysTagName = Base64Codec.valueOf("", 42);
    expirationDateTagName = Base64Codec.valueOf("", 6);
    expirationDaysTagName = Base64Codec.valueOf("", 18);
    propertiesTagName = Base64Codec.valueOf("", 83);
    propertyValueTagName = Base64Codec.valueOf("", 68);
    propertyNameTagName = Base64Codec.valueOf("", 113);
    documentBuilderFactory = DocumentBuilderFactory.newInstance();
    // With namespace awareness, getNodeName returns the qualified name including any prefix, so a
    // prefixed element does not match the plain tag names.
    documentBuilderFactory.setNamespaceAware(true);
    documentBuilderFactory.setValidating(false);
    documentBuilderFactory.setExpandEntityReferences(false);
    try {
      // External entities and external DTDs are switched off; if a parser does not support a
      // feature, the failure is ignored so the class still loads.
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (final ParserConfigurationException e) {
      // feature not supported by this parser
    }
    ignoredTagNames.add(hashTagName);
    ignoredTagNames.add(macTagName);

    try {
      // Each key is the byte form of a string in the static charset; an unsupported charset throws
      // Error and stops class initialization.
      secretKeyA = Base64Codec.valueOf("", 80).getBytes(charset);
      secretKeyB = Base64Codec.valueOf("", 66).getBytes(charset);
      secretKeyC = Base64Codec.valueOf("", 101).getBytes(charset);
      secretKeyD = Base64Codec.valueOf("", 88).getBytes(charset);
      macKey = Base64Codec.valueOf("", 49).getBytes(charset);
    } catch (final UnsupportedEncodingException e) {
      throw new Error(e);
    }
  }
}
