/*
 * Rebuilds app objects from an Android Parcel and allocates typed arrays for them. One creator
 * class serves 29 numbered types plus a fallback, chosen by the kind passed to the constructor.
 * createFromParcel and newArray switch on kind with the same mapping, so kind 0 yields a
 * StatsRecord and a StatsRecord array, and any kind outside 0 to 28 yields ModelK. Most kinds read
 * a tagged layout: a loop bounded by an end value reads one int header per field, dispatches on
 * its low 16 bits, and hands ids it does not know to k_2.U, so field order in the stream does not
 * matter. A few kinds read fixed-order values or a single parsed string instead, and writeToParcel
 * emits the tagged layout that kind 6 reads back.
 */
package app.parcel;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import androidx.emoji2.text.k_2;
import androidx.emoji2.text.r_2;
import androidx.versionedparcelable.ParcelImpl;

import app.model.ModelA;
import app.model.ModelB;
import app.model.ModelC;
import app.model.ModelD;
import app.model.ModelE;
import app.model.ModelFailure;
import app.model.ModelFault;
import app.model.ModelFlagged;
import app.model.ModelG;
import app.model.ModelH;
import app.model.ModelI;
import app.model.ModelJ;
import app.model.ModelK;
import app.model.ModelL;
import app.model.ModelN;
import app.model.ModelO;
import app.model.ModelP;
import app.model.ModelPair;
import app.model.ModelQ;
import app.model.ModelR;
import app.model.ModelS;
import app.model.ModelRecord;
import app.model.ModelEvent;
import app.model.ModelGroup;
import app.model.ModelCount;
import app.model.ModelLabel;
import app.model.ModelError;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fido.common.Transport;

import app.codec.CodecBytes;
import app.common.TypeA;
import app.common.TypeB;
import app.records.DataRecordA;
import app.records.DataRecordB;
import app.records.DataRecordC;
import app.state.ParcelFlag;
import app.transport.TransportException;

import java.util.ArrayList;

/**
 * Holds no state besides kind, so every call depends only on that value and the parcel it is
 * given.
 */
public final class ParcelCreator implements Parcelable.Creator {

    // Selects which type this creator reads and allocates
    public final int kind;

    /**
     * Any int is accepted. Values 0 to 28 select a specific type, and every other value, negative
     * ones included, falls through to the ModelK branches of both methods.
     */
    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    /**
     * Reads from the parcel's current position. For the tagged kinds, a field id seen twice keeps
     * the last value read, because each case overwrites its variable. A field that never appears
     * keeps the default set before the loop.
     */
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            // Nine tagged fields with ids 1 to 9, passed to StatsRecord in id order. Every field
            // defaults to 0 or null when absent except extraCode, which stays -1 when id 9 is
            // missing.
            case 0: {
                // end bounds the field loop below and is handed back to k_2.x with the parcel once
                // the loop stops; every tagged kind follows this same bracket.
                int end = k_2.Y(parcel);
                int category = 0;
                int statusCode = 0;
                int flags = 0;
                int versionCode = 0;
                int extraCode = -1;
                String name = null;
                String detail = null;
                long startTime = 0;
                long endTime = 0;
                // The position is tested before each header is read, so a stream with no fields at
                // all skips the loop and leaves every default in place.
                while (parcel.dataPosition() < end) {
                    // The char cast keeps the low 16 bits of the header as an unsigned value, and
                    // that is what selects the case; for example a header of 0x00080006 dispatches
                    // to case 6. The full header, not just the id, is passed to each reading call.
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            versionCode = k_2.L(parcel, header);
                            break;
                        case 2:
                            statusCode = k_2.L(parcel, header);
                            break;
                        case 3:
                            flags = k_2.L(parcel, header);
                            break;
                        case 4:
                            startTime = k_2.N(parcel, header);
                            break;
                        case 5:
                            endTime = k_2.N(parcel, header);
                            break;
                        case 6:
                            name = k_2.r(parcel, header);
                            break;
                        case 7:
                            detail = k_2.r(parcel, header);
                            break;
                        case 8:
                            category = k_2.L(parcel, header);
                            break;
                        // '\t' is char 9, so this is field id 9.
                        case '\t':
                            extraCode = k_2.L(parcel, header);
                            break;
                        // Any id not listed here, such as 0 or 10, goes to k_2.U with its header
                        // instead of being assigned to a field.
                        default:
                            k_2.U(parcel, header);
                            break;
                    }
                }
                k_2.x(parcel, end);
                return new StatsRecord(versionCode, statusCode, flags, startTime, endTime, name, detail, category, extraCode);
            }
            // Four tagged fields: id 1 versionCode, id 2 an Account read through Account.CREATOR,
            // id 3 mode, and id 4 a GoogleSignInAccount read through its own CREATOR. Objects that
            // are absent stay null.
            case 1: {
                int end = k_2.Y(parcel);
                int versionCode = 0;
                Account account = null;
                int mode = 0;
                GoogleSignInAccount signInAccount = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    // The nested inequality chain acts as a switch on the id. Each failed test
                    // falls to the next one, and only an id matching none of 1 to 4 reaches k_2.U.
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    k_2.U(parcel, header);
                                } else {
                                    signInAccount = (GoogleSignInAccount) k_2.q(parcel, header, GoogleSignInAccount.CREATOR);
                                }
                            } else {
                                mode = k_2.L(parcel, header);
                            }
                        } else {
                            account = (Account) k_2.q(parcel, header, Account.CREATOR);
                        }
                    } else {
                        versionCode = k_2.L(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                return new AccountRecord(versionCode, account, mode, signInAccount);
            }
            // Five fields for BinderRecord: a version (id 1), a binder (id 2), a TypeA descriptor
            // (id 3) and two booleans (ids 4 and 5) that default to false.
            case 2: {
                int end = k_2.Y(parcel);
                int versionCode = 0;
                IBinder binder = null;
                TypeA descriptor = null;
                boolean firstFlag = false;
                boolean secondFlag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    if (fieldId != 5) {
                                        k_2.U(parcel, header);
                                    } else {
                                        secondFlag = k_2.K(parcel, header);
                                    }
                                } else {
                                    firstFlag = k_2.K(parcel, header);
                                }
                            } else {
                                descriptor = (TypeA) k_2.q(parcel, header, TypeA.CREATOR);
                            }
                        } else {
                            // A size of 0 marks an absent binder and yields null without reading
                            // anything more. Otherwise the binder is read and the position is set
                            // to start plus size, so the next header is read at the end of this
                            // field whatever readStrongBinder consumed.
                            int size = k_2.O(parcel, header);
                            int start = parcel.dataPosition();
                            if (size == 0) {
                                binder = null;
                            } else {
                                binder = parcel.readStrongBinder();
                                parcel.setDataPosition(start + size);
                            }
                        }
                    } else {
                        versionCode = k_2.L(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                return new BinderRecord(versionCode, binder, descriptor, firstFlag, secondFlag);
            }
            // Five fields for ExploreRunnable: a version (id 1), two booleans (ids 2 and 3) and
            // two ints (ids 4 and 5), all zero or false when absent. Kind 5 nests this same type
            // as its field 1 through ExploreRunnable.CREATOR.
            case 3: {
                int end = k_2.Y(parcel);
                int versionCode = 0;
                boolean firstFlag = false;
                boolean secondFlag = false;
                int firstValue = 0;
                int secondValue = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    if (fieldId != 5) {
                                        k_2.U(parcel, header);
                                    } else {
                                        secondValue = k_2.L(parcel, header);
                                    }
                                } else {
                                    firstValue = k_2.L(parcel, header);
                                }
                            } else {
                                secondFlag = k_2.K(parcel, header);
                            }
                        } else {
                            firstFlag = k_2.K(parcel, header);
                        }
                    } else {
                        versionCode = k_2.L(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                return new ExploreRunnable(versionCode, firstFlag, secondFlag, firstValue, secondValue);
            }
            // Four fields: a Bundle (id 1), a TypeB array (id 2), a count (id 3) and a
            // ResultCallback (id 4), which is the type kind 5 builds. Unlike most kinds, the
            // result is filled by assigning fields after the loop rather than through a
            // constructor.
            case 4: {
                int end = k_2.Y(parcel);
                Bundle extras = null;
                int count = 0;
                TypeB[] features = null;
                ResultCallback callback = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    k_2.U(parcel, header);
                                } else {
                                    callback = (ResultCallback) k_2.q(parcel, header, ResultCallback.CREATOR);
                                }
                            } else {
                                count = k_2.L(parcel, header);
                            }
                        } else {
                            features = (TypeB[]) k_2.s(parcel, header, TypeB.CREATOR);
                        }
                    } else {
                        extras = k_2.n(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                ResultHolder resultHolder = new ResultHolder();
                resultHolder.extras = extras;
                resultHolder.features = features;
                resultHolder.count = count;
                resultHolder.callback = callback;
                return resultHolder;
            }
            // Six fields for ResultCallback: a nested ExploreRunnable (id 1), two booleans (ids 2
            // and 3), two int arrays (ids 4 and 6) and a count (id 5) that sits between the arrays
            // in id order and in the constructor.
            case 5: {
                int end = k_2.Y(parcel);
                ExploreRunnable exploreRunnable = null;
                int count = 0;
                int[] values = null;
                int[] extraValues = null;
                boolean firstFlag = false;
                boolean secondFlag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            exploreRunnable = (ExploreRunnable) k_2.q(parcel, header, ExploreRunnable.CREATOR);
                            break;
                        case 2:
                            firstFlag = k_2.K(parcel, header);
                            break;
                        case 3:
                            secondFlag = k_2.K(parcel, header);
                            break;
                        case 4: {
                            // Uses the same size-prefixed pattern as the binder in kind 2. A size
                            // of 0 gives a null array; any other size reads the array with
                            // createIntArray and then sets the position to start plus size, which
                            // puts the cursor at the field's end.
                            int size = k_2.O(parcel, header);
                            int start = parcel.dataPosition();
                            if (size == 0) {
                                values = null;
                                break;
                            } else {
                                values = parcel.createIntArray();
                                parcel.setDataPosition(start + size);
                                break;
                            }
                        }
                        case 5:
                            count = k_2.L(parcel, header);
                            break;
                        // Handled exactly like id 4, but for the second array.
                        case 6: {
                            int size = k_2.O(parcel, header);
                            int start = parcel.dataPosition();
                            if (size == 0) {
                                extraValues = null;
                                break;
                            } else {
                                extraValues = parcel.createIntArray();
                                parcel.setDataPosition(start + size);
                                break;
                            }
                        }
                        default:
                            k_2.U(parcel, header);
                            break;
                    }
                }
                k_2.x(parcel, end);
                return new ResultCallback(exploreRunnable, firstFlag, secondFlag, values, count, extraValues);
            }
            // This is the reader paired with writeToParcel below. It has fourteen ids from 1 to 15
            // and no case for 9. Absent fields do not all become null: extras starts as a new
            // empty Bundle, scopes as RefreshCallback.defaultScopes, and typesA and typesB as
            // RefreshCallback.defaultTypes.
            case 6: {
                int end = k_2.Y(parcel);
                Bundle extras = new Bundle();
                Scope[] scopes = RefreshCallback.defaultScopes;
                TypeB[] typesA = RefreshCallback.defaultTypes;
                String label = null;
                IBinder token = null;
                Account account = null;
                String displayName = null;
                int statusCode = 0;
                int sessionId = 0;
                int retryCount = 0;
                boolean enabled = false;
                int mode = 0;
                boolean ready = false;
                // typesB is seeded from typesA before the loop, while typesA still holds the
                // default. A stream without id 11 therefore leaves typesB as the default array
                // even if id 10 replaced typesA.
                TypeB[] typesB = typesA;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            statusCode = k_2.L(parcel, header);
                            break;
                        case 2:
                            sessionId = k_2.L(parcel, header);
                            break;
                        case 3:
                            retryCount = k_2.L(parcel, header);
                            break;
                        case 4:
                            label = k_2.r(parcel, header);
                            break;
                        // writeToParcel writes nothing for id 5 when its token is null, so a null
                        // token comes back as null either because the field is absent or through
                        // the size 0 branch here.
                        case 5: {
                            int size = k_2.O(parcel, header);
                            int start = parcel.dataPosition();
                            if (size == 0) {
                                token = null;
                                break;
                            } else {
                                token = parcel.readStrongBinder();
                                parcel.setDataPosition(start + size);
                                break;
                            }
                        }
                        case 6:
                            scopes = (Scope[]) k_2.s(parcel, header, Scope.CREATOR);
                            break;
                        case 7:
                            extras = k_2.n(parcel, header);
                            break;
                        case 8:
                            account = (Account) k_2.q(parcel, header, Account.CREATOR);
                            break;
                        // '\n' is 10, '\f' is 12 and '\r' is 13; these char literals are just the
                        // numeric ids.
                        case '\n':
                            typesA = (TypeB[]) k_2.s(parcel, header, TypeB.CREATOR);
                            break;
                        case 11:
                            typesB = (TypeB[]) k_2.s(parcel, header, TypeB.CREATOR);
                            break;
                        case '\f':
                            enabled = k_2.K(parcel, header);
                            break;
                        case '\r':
                            mode = k_2.L(parcel, header);
                            break;
                        case 14:
                            ready = k_2.K(parcel, header);
                            break;
                        case 15:
                            displayName = k_2.r(parcel, header);
                            break;
                        default:
                            k_2.U(parcel, header);
                            break;
                    }
                }
                k_2.x(parcel, end);
                return new RefreshCallback(statusCode, sessionId, retryCount, label, token, scopes, extras, account, typesA, typesB, enabled, mode, ready, displayName);
            }
            // Untagged. The ParcelFlag constructor receives the parcel first, and only afterwards
            // is one byte read, so the byte is taken from wherever that constructor leaves the
            // position. Any nonzero byte sets flag to true.
            case 7: {
                ParcelFlag parcelFlag = new ParcelFlag(parcel);
                parcelFlag.flag = parcel.readByte() != 0;
                return parcelFlag;
            }
            // Untagged: three ints in fixed order, namely position, offset, then a flag. The flag
            // is true only for the value 1, so 2 or -1 read as false. With no ids to realign on,
            // the writer must emit exactly this order.
            case 8: {
                DataRecordA dataRecordA = new DataRecordA();
                dataRecordA.position = parcel.readInt();
                dataRecordA.offset = parcel.readInt();
                dataRecordA.flag = parcel.readInt() == 1;
                return dataRecordA;
            }
            // Reads three ints as in kind 8, with direction in place of offset, then an element
            // count. With a count of 0 or less nothing more is read and values is not assigned
            // here. With a count of 3, an int[3] is allocated and Parcel.readIntArray fills it;
            // that library call reads its own length prefix and throws if it differs from 3, so
            // the stream must carry the count twice.
            case 9: {
                DataRecordB dataRecordB = new DataRecordB();
                dataRecordB.position = parcel.readInt();
                dataRecordB.direction = parcel.readInt();
                dataRecordB.flag = parcel.readInt() == 1;
                int length = parcel.readInt();
                if (length > 0) {
                    int[] values = new int[length];
                    dataRecordB.values = values;
                    parcel.readIntArray(values);
                }
                return dataRecordB;
            }
            // Reads two ints, then two counted int arrays read like the one in kind 9. Each count
            // is stored even when it is zero or negative. Three int flags follow, each true only
            // for 1, and last comes a list read with DataRecordB's class loader so Parcel can
            // resolve DataRecordB entries inside it.
            case 10: {
                DataRecordC dataRecordC = new DataRecordC();
                dataRecordC.position = parcel.readInt();
                dataRecordC.offset = parcel.readInt();
                int valueCount = parcel.readInt();
                dataRecordC.valueCount = valueCount;
                if (valueCount > 0) {
                    int[] values = new int[valueCount];
                    dataRecordC.values = values;
                    parcel.readIntArray(values);
                }
                int extraCount = parcel.readInt();
                dataRecordC.extraCount = extraCount;
                if (extraCount > 0) {
                    int[] extraValues = new int[extraCount];
                    dataRecordC.extraValues = extraValues;
                    parcel.readIntArray(extraValues);
                }
                dataRecordC.firstFlag = parcel.readInt() == 1;
                dataRecordC.secondFlag = parcel.readInt() == 1;
                dataRecordC.thirdFlag = parcel.readInt() == 1;
                dataRecordC.records = parcel.readArrayList(DataRecordB.class.getClassLoader());
                return dataRecordC;
            }
            // Reads one string and converts it through Transport.a. The checked exception is
            // rewrapped as a RuntimeException because createFromParcel cannot declare it.
            case 11:
                try {
                    // Transport.a throws this exception without declaring it
                    if (false) {
                        throw (TransportException) null;
                    }
                    return Transport.a(parcel.readString());
                } catch (TransportException e) {
                    throw new RuntimeException(e);
                }
            case 12:
                // The ParcelImpl constructor consumes the parcel itself; nothing else is read at
                // this level.
                return new ParcelImpl(parcel);
            // Uses the same string-then-parse shape as kind 11, with ModelFault rewrapped as
            // unchecked for the same reason.
            case 13:
                try {
                    return ModelA.fromString(parcel.readString());
                } catch (ModelFault e) {
                    throw new RuntimeException(e);
                }
            // Kinds 14, 16 and 17 share one layout: a single boolean at id 1 that is false when
            // absent. Only the constructed type differs.
            case 14: {
                int end = k_2.Y(parcel);
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        k_2.U(parcel, header);
                    } else {
                        flag = k_2.K(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                return new ModelL(flag);
            }
            // A single long at id 1 that stays 0 when absent.
            case 15: {
                int end = k_2.Y(parcel);
                long value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        k_2.U(parcel, header);
                    } else {
                        value = k_2.N(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                return new ModelG(value);
            }
            case 16: {
                int end = k_2.Y(parcel);
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        k_2.U(parcel, header);
                    } else {
                        flag = k_2.K(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                return new ModelH(flag);
            }
            case 17: {
                int end = k_2.Y(parcel);
                boolean flag = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        k_2.U(parcel, header);
                    } else {
                        flag = k_2.K(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                return new ModelFlagged(flag);
            }
            // A single string at id 1 that is null when absent. The default branch at the end of
            // this switch reads the same layout into ModelK.
            case 18: {
                int end = k_2.Y(parcel);
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        k_2.U(parcel, header);
                    } else {
                        text = k_2.r(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                return new ModelI(text);
            }
            // Three byte arrays at ids 1 to 3 and an int code at id 4. Each array that is present
            // is wrapped with CodecBytes.fromBytes using its own length, so a 16-byte array is
            // passed as (16, array). An absent array stays null and reaches ModelPair as null.
            case 19: {
                int end = k_2.Y(parcel);
                byte[] firstBytes = null;
                byte[] secondBytes = null;
                byte[] thirdBytes = null;
                int code = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 1) {
                        if (fieldId != 2) {
                            if (fieldId != 3) {
                                if (fieldId != 4) {
                                    k_2.U(parcel, header);
                                } else {
                                    code = k_2.L(parcel, header);
                                }
                            } else {
                                thirdBytes = k_2.o(parcel, header);
                            }
                        } else {
                            secondBytes = k_2.o(parcel, header);
                        }
                    } else {
                        firstBytes = k_2.o(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                return new ModelPair(firstBytes == null ? null : CodecBytes.fromBytes(firstBytes.length, firstBytes), secondBytes == null ? null : CodecBytes.fromBytes(secondBytes.length, secondBytes), thirdBytes == null ? null : CodecBytes.fromBytes(thirdBytes.length, thirdBytes), code);
            }
            case 20: {
                int end = k_2.Y(parcel);
                byte[][] chunks = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        k_2.U(parcel, header);
                    } else {
                        // A size of 0 means no data, and chunks stays null. Otherwise an element
                        // count comes first, followed by that many byte arrays, each read by
                        // createByteArray; a count of 2 gives a two-element outer array. The final
                        // setDataPosition puts the cursor at start plus size regardless of what
                        // those reads consumed.
                        int size = k_2.O(parcel, header);
                        int start = parcel.dataPosition();
                        if (size != 0) {
                            int count = parcel.readInt();
                            chunks = new byte[count][];
                            for (int i = 0; i < count; i++) {
                                chunks[i] = parcel.createByteArray();
                            }
                            parcel.setDataPosition(start + size);
                        } else {
                            chunks = null;
                        }
                    }
                }
                k_2.x(parcel, end);
                return new ModelJ(chunks);
            }
            // Thirteen fields with ids 2 to 14 and no id 1, passed to ModelEvent in id order.
            // Objects go through each type's CREATOR. The lists at ids 5 and 7 hold ModelCount and
            // ModelGroup, the types built by kinds 24 and 23.
            case 21: {
                int end = k_2.Y(parcel);
                ModelLabel modelLabel = null;
                ModelC modelC = null;
                byte[] bytes = null;
                ArrayList counts = null;
                Double amount = null;
                ArrayList groups = null;
                ModelS modelS = null;
                Integer number = null;
                ModelE modelE = null;
                String firstText = null;
                ModelN modelN = null;
                String secondText = null;
                ResultReceiver resultReceiver = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            modelLabel = (ModelLabel) k_2.q(parcel, header, ModelLabel.CREATOR);
                            break;
                        case 3:
                            modelC = (ModelC) k_2.q(parcel, header, ModelC.CREATOR);
                            break;
                        case 4:
                            bytes = k_2.o(parcel, header);
                            break;
                        case 5:
                            counts = k_2.t(parcel, header, ModelCount.CREATOR);
                            break;
                        // A boxed Double lets an absent or zero-size field be told apart from 0.0.
                        // A size of 0 gives null; otherwise k_2.a0 is called with the size and 8
                        // before one double is read.
                        case 6: {
                            int size = k_2.O(parcel, header);
                            if (size != 0) {
                                k_2.a0(parcel, size, 8);
                                amount = Double.valueOf(parcel.readDouble());
                                break;
                            } else {
                                amount = null;
                                break;
                            }
                        }
                        case 7:
                            groups = k_2.t(parcel, header, ModelGroup.CREATOR);
                            break;
                        case 8:
                            modelS = (ModelS) k_2.q(parcel, header, ModelS.CREATOR);
                            break;
                        // '\t' is id 9, an optional Integer handled like the Double at id 6,
                        // except that 4 is passed to k_2.a0 and an int is read.
                        case '\t': {
                            int size = k_2.O(parcel, header);
                            if (size != 0) {
                                k_2.a0(parcel, size, 4);
                                number = Integer.valueOf(parcel.readInt());
                                break;
                            } else {
                                number = null;
                                break;
                            }
                        }
                        case '\n':
                            modelE = (ModelE) k_2.q(parcel, header, ModelE.CREATOR);
                            break;
                        case 11:
                            firstText = k_2.r(parcel, header);
                            break;
                        case '\f':
                            modelN = (ModelN) k_2.q(parcel, header, ModelN.CREATOR);
                            break;
                        case '\r':
                            secondText = k_2.r(parcel, header);
                            break;
                        case 14:
                            resultReceiver = (ResultReceiver) k_2.q(parcel, header, ResultReceiver.CREATOR);
                            break;
                        default:
                            k_2.U(parcel, header);
                            break;
                    }
                }
                k_2.x(parcel, end);
                return new ModelEvent(modelLabel, modelC, bytes, counts, amount, groups, modelS, number, modelE, firstText, modelN, secondText, resultReceiver);
            }
            // Tagged fields for ModelRecord: three strings at ids 1, 2 and 8, a byte array at id
            // 3, and four model objects at ids 4 to 7, each read through its own CREATOR.
            case 22: {
                int end = k_2.Y(parcel);
                String firstText = null;
                String secondText = null;
                byte[] bytes = null;
                ModelQ modelQ = null;
                ModelP modelP = null;
                ModelR modelR = null;
                ModelO modelO = null;
                String thirdText = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            firstText = k_2.r(parcel, header);
                            break;
                        case 2:
                            secondText = k_2.r(parcel, header);
                            break;
                        case 3:
                            bytes = k_2.o(parcel, header);
                            break;
                        case 4:
                            modelQ = (ModelQ) k_2.q(parcel, header, ModelQ.CREATOR);
                            break;
                        case 5:
                            modelP = (ModelP) k_2.q(parcel, header, ModelP.CREATOR);
                            break;
                        case 6:
                            modelR = (ModelR) k_2.q(parcel, header, ModelR.CREATOR);
                            break;
                        case 7:
                            modelO = (ModelO) k_2.q(parcel, header, ModelO.CREATOR);
                            break;
                        case 8:
                            thirdText = k_2.r(parcel, header);
                            break;
                        case '\t':
                            k_2.r(parcel, header);
                            break;
                        default:
                            k_2.U(parcel, header);
                            break;
                    }
                }
                k_2.x(parcel, end);
                return new ModelRecord(firstText, secondText, bytes, modelQ, modelP, modelR, modelO, thirdText);
            }
            // Three fields at ids 2 to 4, with no id 1: a string, a byte array, and a list of
            // Transport values read through Transport.CREATOR.
            case 23: {
                int end = k_2.Y(parcel);
                String text = null;
                byte[] bytes = null;
                ArrayList transports = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                k_2.U(parcel, header);
                            } else {
                                transports = k_2.t(parcel, header, Transport.CREATOR);
                            }
                        } else {
                            bytes = k_2.o(parcel, header);
                        }
                    } else {
                        text = k_2.r(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                return new ModelGroup(text, bytes, transports);
            }
            // Two fields: text at id 2 and an optional Integer at id 3, handled like id 9 of kind
            // 21. The constructor takes the number before the text, the reverse of id order.
            case 24: {
                int end = k_2.Y(parcel);
                String text = null;
                Integer number = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            k_2.U(parcel, header);
                        } else {
                            int size = k_2.O(parcel, header);
                            if (size != 0) {
                                k_2.a0(parcel, size, 4);
                                number = Integer.valueOf(parcel.readInt());
                            } else {
                                number = null;
                            }
                        }
                    } else {
                        text = k_2.r(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                return new ModelCount(number, text);
            }
            // Three strings at ids 2, 3 and 4, passed in that order; any absent one is null.
            case 25: {
                int end = k_2.Y(parcel);
                String firstText = null;
                String secondText = null;
                String thirdText = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                k_2.U(parcel, header);
                            } else {
                                thirdText = k_2.r(parcel, header);
                            }
                        } else {
                            secondText = k_2.r(parcel, header);
                        }
                    } else {
                        firstText = k_2.r(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                return new ModelLabel(firstText, secondText, thirdText);
            }
            // Parses one string with ModelB.fromString and rewraps ModelError as unchecked.
            case 26:
                try {
                    return ModelB.fromString(parcel.readString());
                } catch (ModelError e) {
                    throw new RuntimeException(e);
                }
            // Four fields at ids 2 to 5: a byte array, then three strings. Kind 21 reads this same
            // type at its id 3.
            case 27: {
                int end = k_2.Y(parcel);
                byte[] bytes = null;
                String firstText = null;
                String secondText = null;
                String thirdText = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    char fieldId = (char) header;
                    if (fieldId != 2) {
                        if (fieldId != 3) {
                            if (fieldId != 4) {
                                if (fieldId != 5) {
                                    k_2.U(parcel, header);
                                } else {
                                    thirdText = k_2.r(parcel, header);
                                }
                            } else {
                                secondText = k_2.r(parcel, header);
                            }
                        } else {
                            firstText = k_2.r(parcel, header);
                        }
                    } else {
                        bytes = k_2.o(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                return new ModelC(bytes, firstText, secondText, thirdText);
            }
            // A null string from the parcel is replaced with an empty string before parsing, so
            // ModelD.fromString never receives null from this path. ModelFailure is rewrapped as
            // unchecked.
            case 28:
                try {
                    String readString = parcel.readString();
                    if (readString == null) {
                        readString = "";
                    }
                    return ModelD.fromString(readString);
                } catch (ModelFailure e) {
                    throw new RuntimeException(e);
                }
            // Any kind outside 0 to 28 lands here and reads a single string at id 1 into ModelK;
            // the default branch of newArray matches it.
            default: {
                int end = k_2.Y(parcel);
                String text = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    if ((char) header != 1) {
                        k_2.U(parcel, header);
                    } else {
                        text = k_2.r(parcel, header);
                    }
                }
                k_2.x(parcel, end);
                return new ModelK(text);
            }
        }
    }

    /**
     * Must stay in step with createFromParcel: each kind allocates an array of the same type that
     * method returns for it. A negative size makes Java throw NegativeArraySizeException.
     */
    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 0:
                return new StatsRecord[size];
            case 1:
                return new AccountRecord[size];
            case 2:
                return new BinderRecord[size];
            case 3:
                return new ExploreRunnable[size];
            case 4:
                return new ResultHolder[size];
            case 5:
                return new ResultCallback[size];
            case 6:
                return new RefreshCallback[size];
            case 7:
                return new ParcelFlag[size];
            case 8:
                return new DataRecordA[size];
            case 9:
                return new DataRecordB[size];
            case 10:
                return new DataRecordC[size];
            case 11:
                return new Transport[size];
            case 12:
                return new ParcelImpl[size];
            case 13:
                return new ModelA[size];
            case 14:
                return new ModelL[size];
            case 15:
                return new ModelG[size];
            case 16:
                return new ModelH[size];
            case 17:
                return new ModelFlagged[size];
            case 18:
                return new ModelI[size];
            case 19:
                return new ModelPair[size];
            case 20:
                return new ModelJ[size];
            case 21:
                return new ModelEvent[size];
            case 22:
                return new ModelRecord[size];
            case 23:
                return new ModelGroup[size];
            case 24:
                return new ModelCount[size];
            case 25:
                return new ModelLabel[size];
            case 26:
                return new ModelB[size];
            case 27:
                return new ModelC[size];
            case 28:
                return new ModelD[size];
            default:
                return new ModelK[size];
        }
    }

    /**
     * Writes a RefreshCallback in the tagged layout that kind 6 reads, using the same ids. Ids 1
     * to 3 hold the status, session and retry ints, 4 the label, 5 the token, 6 the scopes, 7 the
     * extras, 8 the account, 10 and 11 the two TypeB arrays, 12 enabled, 13 mode, 14 ready and 15
     * the display name. No id 9 is written, just as the reader has no case for it.
     */
    public static void writeToParcel(RefreshCallback refreshCallback, Parcel parcel, int flags) {
        // The value returned here is given back to r_2.S at the very end, so every field write
        // must happen between these two calls.
        int start = r_2.R(parcel, 20293);
        int statusCode = refreshCallback.statusCode;
        // Each fixed-width int field is written as a call with its id and 4, followed by the int
        // itself; ids 2, 3, 12, 13 and 14 repeat this pattern.
        r_2.T(parcel, 1, 4);
        parcel.writeInt(statusCode);
        int sessionId = refreshCallback.sessionId;
        r_2.T(parcel, 2, 4);
        parcel.writeInt(sessionId);
        int retryCount = refreshCallback.retryCount;
        r_2.T(parcel, 3, 4);
        parcel.writeInt(retryCount);
        r_2.O(parcel, 4, refreshCallback.label);
        IBinder token = refreshCallback.token;
        // A null token writes nothing for id 5, and the reader then leaves its token null. A
        // non-null token is bracketed by its own r_2.R and r_2.S calls around writeStrongBinder,
        // giving the reader a size to reposition by.
        if (token != null) {
            int binderStart = r_2.R(parcel, 5);
            parcel.writeStrongBinder(token);
            r_2.S(parcel, binderStart);
        }
        // flags is passed on to the writes for the scopes, account and both TypeB arrays, while
        // the bundle write at id 7 takes none.
        r_2.P(parcel, 6, refreshCallback.scopes, flags);
        r_2.L(parcel, 7, refreshCallback.extras);
        r_2.N(parcel, 8, refreshCallback.account, flags);
        r_2.P(parcel, 10, refreshCallback.typesA, flags);
        r_2.P(parcel, 11, refreshCallback.typesB, flags);
        boolean enabled = refreshCallback.enabled;
        r_2.T(parcel, 12, 4);
        // Booleans are written as 1 or 0 and read back at ids 12 and 14 in kind 6.
        parcel.writeInt(enabled ? 1 : 0);
        int mode = refreshCallback.mode;
        r_2.T(parcel, 13, 4);
        parcel.writeInt(mode);
        boolean ready = refreshCallback.ready;
        r_2.T(parcel, 14, 4);
        parcel.writeInt(ready ? 1 : 0);
        r_2.O(parcel, 15, refreshCallback.displayName);
        r_2.S(parcel, start);
    }
}
