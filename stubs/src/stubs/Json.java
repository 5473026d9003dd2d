// Helper of the stub server (stands in for no product part): a tiny JSON reader and writer, so
// the stubs need nothing beyond the JDK. Objects are LinkedHashMap, arrays ArrayList, numbers
// Long or Double, plus String, Boolean and null.
package stubs;

import java.util.*;

public final class Json {
  private final String s;
  private int i;

  private Json(String s) { this.s = s; }

  /** Parses one JSON value; throws IllegalArgumentException on anything malformed. */
  public static Object parse(String text) {
    Json p = new Json(text);
    Object v = p.value();
    p.ws();
    if (p.i != p.s.length()) throw p.err("trailing data");
    return v;
  }

  private IllegalArgumentException err(String m) { return new IllegalArgumentException("JSON: " + m + " at " + i); }
  private void ws() { while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++; }
  private char peek() { if (i >= s.length()) throw err("end of input"); return s.charAt(i); }
  private void expect(String w) { if (!s.startsWith(w, i)) throw err("expected " + w); i += w.length(); }
  private boolean next(char c) { ws(); if (peek() != c) return false; i++; return true; }

  private Object value() {
    ws();
    char c = peek();
    if (c == '{') {
      i++;
      Map<String, Object> m = new LinkedHashMap<>();
      if (next('}')) return m;
      do {
        ws();
        if (peek() != '"') throw err("expected key");
        String k = string();
        if (!next(':')) throw err("expected :");
        m.put(k, value());
      } while (next(','));
      if (!next('}')) throw err("expected }");
      return m;
    }
    if (c == '[') {
      i++;
      List<Object> l = new ArrayList<>();
      if (next(']')) return l;
      do l.add(value()); while (next(','));
      if (!next(']')) throw err("expected ]");
      return l;
    }
    if (c == '"') return string();
    if (c == 't') { expect("true"); return Boolean.TRUE; }
    if (c == 'f') { expect("false"); return Boolean.FALSE; }
    if (c == 'n') { expect("null"); return null; }
    int st = i;
    while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
    String n = s.substring(st, i);
    if (!n.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) throw err("bad value");
    return n.matches("-?[0-9]{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
  }

  private String string() {
    i++;
    StringBuilder b = new StringBuilder();
    for (char c; (c = peek()) != '"'; ) {
      i++;
      if (c < 0x20) throw err("control character in string");
      if (c != '\\') { b.append(c); continue; }
      char e = peek();
      i++;
      int at = "nrtbf\"\\/".indexOf(e);
      if (at >= 0) b.append("\n\r\t\b\f\"\\/".charAt(at));
      else if (e == 'u' && i + 4 <= s.length()) { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
      else throw err("bad escape");
    }
    i++;
    return b.toString();
  }

  /** Writes a value made of maps, lists, strings, numbers, booleans and null. */
  public static String write(Object v) {
    StringBuilder b = new StringBuilder();
    write(v, b);
    return b.toString();
  }

  private static void write(Object v, StringBuilder b) {
    if (v == null || v instanceof Number || v instanceof Boolean) b.append(v);
    else if (v instanceof String str) quote(str, b);
    else if (v instanceof Map<?, ?> m) {
      b.append('{');
      String sep = "";
      for (var e : m.entrySet()) { b.append(sep); quote(String.valueOf(e.getKey()), b); b.append(':'); write(e.getValue(), b); sep = ","; }
      b.append('}');
    } else if (v instanceof List<?> l) {
      b.append('[');
      String sep = "";
      for (Object o : l) { b.append(sep); write(o, b); sep = ","; }
      b.append(']');
    } else throw new IllegalArgumentException("not JSON: " + v.getClass());
  }

  private static void quote(String s, StringBuilder b) {
    b.append('"');
    for (char c : s.toCharArray()) {
      if (c == '"' || c == '\\') b.append('\\').append(c);
      else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
      else b.append(c);
    }
    b.append('"');
  }

  /** An ordered map from key, value pairs: obj("a", 1, "b", "x"). */
  public static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
    return m;
  }
}
