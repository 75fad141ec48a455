/*
 * Stands in for the bank's mobile API server: written from the app's calls and the API's contract, not from the
 * bank. It serves the paths under /mobile/ on 127.0.0.1 and keeps all state in memory, seeded from
 * stubs/bank-api/bank-data.json.
 */
package bankapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import bankapi.BankData.Account;
import bankapi.BankData.Payee;
import bankapi.BankData.Token;
import bankapi.BankData.Transaction;
import bankapi.BankData.User;

public class BankApiServer implements HttpHandler {

    private static final String SEED = "stubs/bank-api/bank-data.json";
    private static final ZoneId NZ = ZoneId.of("Pacific/Auckland");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String WRONG_PASSWORD = "The user ID or password is incorrect.";
    private static final String USER_LOCKED = "Too many failed attempts: this user ID is locked. Please call the bank.";
    private static final String PIN_LOCKED = "Too many failed attempts: the PIN is locked. Please log in with your user ID and password.";

    private final HttpServer mServer;
    private final BankData.Config mConfig;
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, BankData.Device> mDevices = new HashMap<>();
    private final Map<String, Token> mTokens = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextId = 1000;

    private BankApiServer(HttpServer server, BankData seed) {
        mServer = server;
        mConfig = seed.config;
        for (User user : seed.users) {
            mUsers.put(user.username, user);
            for (Account account : user.accounts) {
                for (Transaction transaction : account.transactions) {
                    transaction.transactionSequence = ++account.nextSequence;
                }
                account.nextSequence++;
            }
        }
    }

    public static BankApiServer start(int port) throws IOException {
        BankData seed;
        try (Reader reader = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(reader, BankData.class);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        BankApiServer api = new BankApiServer(server, seed);
        // no executor: every request runs on the server's one dispatcher thread, so the state needs no locks
        server.createContext("/mobile/", api);
        server.start();
        return api;
    }

    /** The live configuration, which a test may change before the app calls. */
    public BankData.Config getConfig() {
        return mConfig;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BankApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + server.getPort() + "/mobile/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            send(exchange, 200, "application/json", GSON.toJson(route(exchange)));
        } catch (ApiError e) {
            if (e.mStatus == 401) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"mobile\"");
                send(exchange, 401, "text/plain", e.getMessage());
            } else {
                send(exchange, e.mStatus, "application/json", GSON.toJson(json("error", e.mCode, "error_description", e.getMessage())));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", GSON.toJson(json("error", "SERVER_ERROR", "error_description", String.valueOf(e))));
        }
    }

    private Object route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/mobile/".length());
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String request = exchange.getRequestMethod() + " " + path;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Map<String, String> query = parse(rawQuery);
        switch (request) {
            case "GET public/mobile_general_data":
                return generalData(query);
            case "GET public/terms_and_conditions":
                return json("text", mConfig.termsHtml);
            case "GET public/contact_us":
                return json("contactUsDetails", mConfig.contacts);
            case "POST login_phase_1/token":
                Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                return form.containsKey("pin") ? pinLogin(form) : passwordLogin(form);
            case "GET login_phase_2/keep_safe":
                return keepSafeQuestion(token(exchange, false));
            case "POST login_phase_2/keep_safe":
                return keepSafeAnswer(token(exchange, false), read(exchange, BankData.KeepSafeAnswer.class));
            default:
                break;
        }
        if (!path.startsWith("private/")) {
            throw new ApiError(404, "NOT_FOUND", "Unknown request: " + request);
        }
        Token token = token(exchange, true);
        User user = token.user;
        switch (request) {
            case "PUT private/pin":
                return updatePin(token, read(exchange, BankData.UpdatePin.class));
            case "GET private/menu_structure":
                return mConfig.menu;
            case "GET private/accounts":
                return accounts(user, query);
            case "POST private/accounts/transfer":
                return transfer(user, read(exchange, BankData.Transfer.class));
            case "GET private/transaction_history":
                return history(user, query);
            case "GET private/payees":
                return json("payeeDetailsList", user.payees);
            case "POST private/payees":
                return addPayee(user, read(exchange, Payee.class));
            case "GET private/public_payees":
                return publicPayees(rawQuery);
            case "POST private/bill_payment/payee":
                return billPayment(user, read(exchange, BankData.Payment.class), true);
            case "POST private/bill_payment/bank_account":
                return billPayment(user, read(exchange, BankData.Payment.class), false);
            case "POST private/automatic_payment":
                return automaticPayment(user, read(exchange, BankData.AutomaticPayment.class));
            case "GET private/validate_bank_account":
                return validateAccount(query.get("bankAccount"));
            default:
                break;
        }
        if (request.startsWith("DELETE private/payees/")) {
            Payee payee = payee(user, null, path.substring("private/payees/".length()));
            user.payees.remove(payee);
            return json();
        }
        throw new ApiError(404, "NOT_FOUND", "Unknown request: " + request);
    }

    private Object generalData(Map<String, String> query) {
        boolean allowProceed = mConfig.mobileAppId.equals(query.get("mobileAppId"))
                && mConfig.mobileAppVersion.equals(query.get("mobileAppVersion"));
        long runDate = LocalDate.parse(mConfig.runDate).atStartOfDay(NZ).toInstant().toEpochMilli();
        return json("uuid", query.get("uuid"), "deviceType", query.get("deviceType"),
                "requireSecurityQuestion", mConfig.requireSecurityQuestion, "maxAttempts", mConfig.attemptLimit,
                "automaticPaymentFrequencyList", json("automaticPaymentFrequencies", mConfig.frequencies),
                "runDate", runDate, "registered", mDevices.containsKey(query.get("uuid")), "allowProceed", allowProceed);
    }

    private Object passwordLogin(Map<String, String> form) {
        User user = mUsers.get(form.get("username"));
        if (user == null) {
            throw new ApiError(400, "WRONG_CREDENTIAL_1", WRONG_PASSWORD);
        }
        checkUser(user);
        if (!hash(form.get("password")).equals(user.passwordHash)) {
            throw wrong(++user.failedPasswords, "USER_ID_ATTEMPTS_MAX", WRONG_PASSWORD, USER_LOCKED);
        }
        user.failedPasswords = 0;
        return newToken(user, form, !mConfig.requireSecurityQuestion);
    }

    private Object pinLogin(Map<String, String> form) {
        BankData.Device device = mDevices.get(form.get("uuid"));
        if (device == null) {
            throw new ApiError(400, "DEVICE_NOT_FOR_USER", "No PIN is set up on this device. Please log in with your user ID and password.");
        }
        checkUser(device.user);
        if (device.failedPins >= mConfig.attemptLimit) {
            throw new ApiError(403, "PIN_ATTEMPTS_MAX", PIN_LOCKED);
        }
        if (!hash(form.get("pin")).equals(device.pinHash)) {
            throw wrong(++device.failedPins, "PIN_ATTEMPTS_MAX", "The PIN is incorrect.", PIN_LOCKED);
        }
        device.failedPins = 0;
        return newToken(device.user, form, true);
    }

    private void checkUser(User user) {
        if ("DISABLED".equals(user.status)) {
            throw new ApiError(403, "USER_ID_DISABLED", "This user ID is disabled. Please call the bank.");
        }
        if (user.failedPasswords >= mConfig.attemptLimit || user.failedAnswers >= mConfig.attemptLimit) {
            throw new ApiError(403, "USER_ID_ATTEMPTS_MAX", USER_LOCKED);
        }
    }

    private ApiError wrong(int failures, String lockCode, String text, String lockText) {
        if (failures >= mConfig.attemptLimit) {
            return new ApiError(403, lockCode, lockText);
        }
        if (failures == mConfig.attemptLimit - 1) {
            return new ApiError(400, "WRONG_CREDENTIAL_2", text + " One attempt remains.");
        }
        return new ApiError(400, "WRONG_CREDENTIAL_1", text);
    }

    private Object newToken(User user, Map<String, String> form, boolean full) {
        Token token = new Token();
        token.user = user;
        token.uuid = form.get("uuid");
        token.deviceType = form.get("device_type");
        token.expiresAt = System.currentTimeMillis() + mConfig.tokenLifetimeSeconds * 1000;
        token.full = full;
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(accessToken, token);
        boolean termsUpdated = user.termsVersionSeen < mConfig.termsVersion;
        user.termsVersionSeen = mConfig.termsVersion;
        return json("access_token", accessToken, "token_type", "bearer", "expires_in", mConfig.tokenLifetimeSeconds,
                "terms_condition_updated", termsUpdated);
    }

    private Token token(HttpExchange exchange, boolean full) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Token token = null;
        if (header != null && header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = mTokens.get(header.substring(7).trim());
        }
        if (token == null || token.expiresAt < System.currentTimeMillis() || (full && !token.full)) {
            throw new ApiError(401, null, "Your session has expired.");
        }
        return token;
    }

    // A random question, asking min(3, length) characters
    private Object keepSafeQuestion(Token token) {
        List<BankData.Question> questions = token.user.questions;
        BankData.Question question = questions.get(mRandom.nextInt(questions.size()));
        int length = question.answer.length();
        return json("answerInputLength", Math.min(3, length), "anwserLength", length,
                "questionId", question.questionId, "question", question.question);
    }

    // Every input must equal the answer's character at its position, ignoring case
    private Object keepSafeAnswer(Token token, BankData.KeepSafeAnswer answer) {
        User user = token.user;
        checkUser(user);
        String expected = null;
        for (BankData.Question question : user.questions) {
            if (question.questionId == answer.questionId) {
                expected = question.answer;
            }
        }
        boolean right = expected != null && answer.inputs != null && !answer.inputs.isEmpty();
        for (int i = 0; right && i < answer.inputs.size(); i++) {
            BankData.KeepSafeAnswer.Input input = answer.inputs.get(i);
            right = input.position >= 0 && input.position < expected.length() && input.input != null
                    && input.input.equalsIgnoreCase(String.valueOf(expected.charAt(input.position)));
        }
        if (!right) {
            throw wrong(++user.failedAnswers, "USER_ID_ATTEMPTS_MAX", "The answer is incorrect.", USER_LOCKED);
        }
        user.failedAnswers = 0;
        token.full = true;
        return json();
    }

    // The body's uuid gets the PIN, bound to the token's user
    private Object updatePin(Token token, BankData.UpdatePin body) {
        if (body.pin == null || !body.pin.matches("\\d{4}")) {
            throw new ApiError(400, "INVALID_PIN", "The PIN must be 4 digits.");
        }
        BankData.Device device = new BankData.Device();
        device.user = token.user;
        device.pinHash = hash(body.pin);
        device.deviceType = token.deviceType;
        mDevices.put(body.uuid, device);
        return json();
    }

    private Object accounts(User user, Map<String, String> query) {
        List<Object> list = new ArrayList<>();
        for (Account account : user.accounts) {
            if (("true".equals(query.get("transferableFrom")) && !account.transferableFrom)
                    || ("true".equals(query.get("transferableTo")) && !account.transferableTo)
                    || ("true".equals(query.get("billPayable")) && !account.billPayable)) {
                continue;
            }
            list.add(json("accountType", account.accountType, "accountExternalNumber", account.accountExternalNumber,
                    "accountName", account.accountName, "balance", account.balance, "availableAmount", available(account),
                    "productCode", account.productCode, "moduleId", account.moduleId, "productDesc", account.productDesc,
                    "bankAccountNumber", account.bankAccountNumber));
        }
        return json("accountList", list);
    }

    private Object transfer(User user, BankData.Transfer transfer) {
        Account from = account(user, transfer.fromExternalAccountNumber, transfer.fromProductCode);
        Account to = account(user, transfer.toExternalAccountNumber, transfer.toProductCode);
        if (from == to) {
            throw new ApiError(400, "SAME_ACCOUNT", "The from and to accounts cannot be the same.");
        }
        checkAmount(from, transfer.amount);
        String date = Instant.ofEpochMilli(transfer.effectiveDate).atZone(NZ).toLocalDate().toString();
        post(from, "D", transfer.amount, date, "TFR", or(transfer.fromTransactionDescription, "Transfer to " + to.accountName), "");
        post(to, "C", transfer.amount, date, "TFR", or(transfer.toTransactionDescription, "Transfer from " + from.accountName), "");
        return json();
    }

    // Newest first by sequence; a later page starts at transactionSequence (inclusive)
    private Object history(User user, Map<String, String> query) {
        Account account = null;
        for (Account each : user.accounts) {
            if (each.moduleId.equals(query.get("moduleId")) && each.accountExternalNumber.equals(query.get("accountNumber"))) {
                account = each;
            }
        }
        if (account == null) {
            throw new ApiError(404, "ACCOUNT_NOT_FOUND", "The account was not found.");
        }
        String toDate = date(query.containsKey("toDate") ? query.get("toDate") : mConfig.runDate).toString();
        String sequence = query.get("transactionSequence");
        long last = sequence == null ? Long.MAX_VALUE : Long.parseLong(sequence);
        int max = query.containsKey("numTranstoDisplay") ? Integer.parseInt(query.get("numTranstoDisplay")) : 25;
        List<Transaction> page = new ArrayList<>();
        Transaction cutoff = null;
        for (int i = account.transactions.size() - 1; i >= 0 && cutoff == null; i--) {
            Transaction transaction = account.transactions.get(i);
            if (transaction.transactionSequence > last || transaction.transactionDate.compareTo(toDate) > 0) {
                continue;
            }
            if (page.size() == max) {
                cutoff = transaction;
            } else {
                page.add(transaction);
            }
        }
        return json("available", available(account), "accountType", account.accountType,
                "accountNumber", account.accountExternalNumber, "toDate", toDate,
                "fromString", page.isEmpty() ? null : page.get(page.size() - 1).transactionDate,
                "transactionSequence", sequence == null ? null : last, "numTranstoDisplay", max,
                "creditLimit", account.creditLimit, "cutoffDate", cutoff == null ? null : cutoff.transactionDate,
                "cutoffTransactionSequence", cutoff == null ? 0 : cutoff.transactionSequence, "transactionList", page);
    }

    private Object addPayee(User user, Payee payee) {
        if (payee.payeeDescription == null || payee.payeeDescription.trim().isEmpty()) {
            throw new ApiError(400, "INVALID_PAYEE", "'Payee Description' is required.");
        }
        if ("P".equals(payee.payeeType)) {
            BankData.PublicPayee found = null;
            for (BankData.PublicPayee each : mConfig.publicPayees) {
                if (each.publicPayeeCode.equals(payee.publicPayeeCode)) {
                    found = each;
                }
            }
            if (found == null) {
                throw new ApiError(404, "PUBLIC_PAYEE_NOT_FOUND", "The public payee was not found.");
            }
            payee.bankAccountNumber = found.accountNumber;
        }
        int id = mNextId++;
        payee.payeeId = String.valueOf(id);
        payee.payeeRef = "PR" + id;
        payee.payeeName = payee.payeeDescription;
        user.payees.add(payee);
        return payee;
    }

    // The name may arrive unencoded in nameContains, so it runs up to "&maxRows="; a case-insensitive match on
    // the name. The JDK server ends the request target at a raw space, so a raw space would cut the name there.
    private Object publicPayees(String rawQuery) {
        String raw = rawQuery == null ? "" : rawQuery;
        int start = raw.indexOf("nameContains=");
        int end = raw.lastIndexOf("&maxRows=");
        String name = start < 0 ? "" : raw.substring(start + "nameContains=".length(), end > start ? end : raw.length());
        name = decode(name.replace("+", "%2B")).toLowerCase(Locale.ROOT);
        String rows = end < 0 ? "" : raw.substring(end + "&maxRows=".length()).replaceAll("\\D.*", "");
        int maxRows = rows.isEmpty() ? 10 : Integer.parseInt(rows);
        List<BankData.PublicPayee> list = new ArrayList<>();
        for (BankData.PublicPayee each : mConfig.publicPayees) {
            if (list.size() < maxRows && each.name.toLowerCase(Locale.ROOT).contains(name)) {
                list.add(each);
            }
        }
        return json("publicPayeeDetailsResponseList", list);
    }

    // Debits the account only; the payee's bank is not this one
    private Object billPayment(User user, BankData.Payment payment, boolean toPayee) {
        Account from = account(user, payment.accountExternalNumber, payment.productCode);
        String name = payment.payeeAccountName;
        if (toPayee) {
            name = payee(user, payment.payeeId, payment.payeeRef).payeeDescription;
        }
        checkAmount(from, payment.amount);
        String reference = String.join(" ", or(payment.particulars, ""), or(payment.analysis, ""), or(payment.reference, "")).trim();
        post(from, "D", payment.amount, date(payment.paymentDate).toString(), "BP", or(name, "Bill payment"), reference);
        return json();
    }

    // Stored only; stored payments never run
    private Object automaticPayment(User user, BankData.AutomaticPayment payment) {
        account(user, payment.accountExternalNumber, payment.productCode);
        payee(user, payment.payeeId, payment.payeeRef);
        boolean known = false;
        for (BankData.Frequency frequency : mConfig.frequencies) {
            known |= frequency.code.equals(payment.paymentFrequencyCode);
        }
        if (!known) {
            throw new ApiError(400, "INVALID_FREQUENCY", "The payment frequency is not valid.");
        }
        if (payment.amount <= 0) {
            throw new ApiError(400, "INVALID_AMOUNT", "The amount must be more than zero.");
        }
        LocalDate first = date(payment.firstPaymentDate);
        if (payment.finalPaymentDate != null && date(payment.finalPaymentDate).isBefore(first)) {
            throw new ApiError(400, "INVALID_DATE", "The final payment date cannot be before the first payment date.");
        }
        payment.automaticPaymentReference = "AP" + mNextId++;
        user.automaticPayments.add(payment);
        return payment;
    }

    // Valid when its digits have the NZ shape: bank 2, branch 4, account 7 or 8, suffix 2 or 3
    private Object validateAccount(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        if (digits.length() < 15 || digits.length() > 17) {
            return json("errorStatus", "INVALID_ACCOUNT", "errorDescription", "'" + number + "' is not a valid bank account number.");
        }
        return json("bankAccountNumber", digits, "bankAccountForBillPay", digits, "errorStatus", "", "errorDescription", "");
    }

    private Account account(User user, String externalNumber, String productCode) {
        for (Account account : user.accounts) {
            if (account.accountExternalNumber.equals(externalNumber) && account.productCode.equals(productCode)) {
                return account;
            }
        }
        throw new ApiError(404, "ACCOUNT_NOT_FOUND", "The account was not found.");
    }

    // by payeeRef, and by payeeId too when it is given
    private Payee payee(User user, String payeeId, String payeeRef) {
        for (Payee payee : user.payees) {
            if (payee.payeeRef.equals(payeeRef) && (payeeId == null || payee.payeeId.equals(payeeId))) {
                return payee;
            }
        }
        throw new ApiError(404, "PAYEE_NOT_FOUND", "The payee was not found.");
    }

    private void checkAmount(Account from, double amount) {
        if (amount <= 0) {
            throw new ApiError(400, "INVALID_AMOUNT", "The amount must be more than zero.");
        }
        if (amount > available(from)) {
            throw new ApiError(409, "INSUFFICIENT_FUNDS", "There are not enough funds in " + from.accountName + ".");
        }
    }

    // available = balance + credit limit
    private static double available(Account account) {
        return Math.round((account.balance + account.creditLimit) * 100) / 100.0;
    }

    private void post(Account account, String creditOrDebit, double amount, String date, String trancode, String description, String reference) {
        account.balance = Math.round((account.balance + ("C".equals(creditOrDebit) ? amount : -amount)) * 100) / 100.0;
        Transaction transaction = new Transaction();
        transaction.trancode = trancode;
        transaction.transactionSequence = account.nextSequence++;
        transaction.transactionDate = date;
        transaction.description = description;
        transaction.amount = amount;
        transaction.creditORDebit = creditOrDebit;
        transaction.postingreference = reference;
        transaction.transactionMethod = "MOBILE";
        transaction.transactionTime = LocalTime.now(NZ).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        account.transactions.add(transaction);
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(String.valueOf(text));
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "INVALID_DATE", "'" + text + "' is not a valid date.");
        }
    }

    private static String or(String text, String fallback) {
        return text == null || text.isEmpty() ? fallback : text;
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> json(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    private static <T> T read(HttpExchange exchange, Class<T> type) {
        T body = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), type);
        if (body == null) {
            throw new ApiError(400, "INVALID_REQUEST", "The request has no body.");
        }
        return body;
    }

    // a query string or a form body; a value that does not decode is kept as it came
    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    map.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class ApiError extends RuntimeException {
        final int mStatus;
        final String mCode;

        ApiError(int status, String code, String text) {
            super(text);
            mStatus = status;
            mCode = code;
        }
    }
}
